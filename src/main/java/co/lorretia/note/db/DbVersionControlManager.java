/*
 * Writes CURRENT_VERSION and the app's version name, as "25=<versionName>", to db.cfg in the
 * folder given by AccountCompat. The work runs on a new thread, so init returns at once. An
 * existing db.cfg is deleted and written again, and exceptions are only printed.
 */
package co.lorretia.note.db;

import android.content.pm.PackageManager;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.note.app.App;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DbVersionControlManager {

    public static void init() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Stays null if the package isn't found. getBytes below then throws, the generic
                // catch prints it, and db.cfg is left as it was.
                String sString = null;
                try {
                    sString = DBHelper.CURRENT_VERSION + "=" + App.getGlobalAppContext()
                            .getPackageManager().getPackageInfo(App.getGlobalAppContext()
                                    .getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                InputStream is = null;
                try {
                    is = new ByteArrayInputStream(sString.getBytes(StandardCharsets.UTF_8));
                    BufferedInputStream bis = new BufferedInputStream(is, 1024);

                    File file = new File(AccountCompat.getNimbusNoteFolderPath());
                    // Creates any missing parent folders before the file is opened.
                    if (!file.exists()) file.mkdirs();
                    file = new File(file, "db.cfg");
                    if (file.exists()) file.delete();

                    FileOutputStream fos = new FileOutputStream(file);
                    BufferedOutputStream bos = new BufferedOutputStream(fos);

                    int r = 0;
                    // read returns -1 once the bytes run out, which ends the byte-by-byte copy.
                    while ((r = bis.read()) > 0) {
                        bos.write(r);
                    }

                    bos.flush();
                    bos.close();
                    fos.close();
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }
}
