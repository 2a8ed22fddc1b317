/*
 * Starts a local python3 HTTP stub on a fixed port and stops it, for tests that need the places
 * service. start returns at once if something already answers on the port; otherwise it launches
 * the script and polls isUp for up to about ten seconds. stop ends only the process that start
 * launched.
 */
package co.lorretia.note.reminders;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Runs the places web service stand-in (stubs/places/server.py) on the address the app's setting
 * R.string.places_api_url names.
 */
public final class PlacesStandIn {

    /**
     * Fixed local port passed to the script and used in isUp's request URL.
     */
    private static final int PORT = 28766;
    private static Process process;

    private PlacesStandIn() {
    }

    public static synchronized void start() throws IOException, InterruptedException {
        // Reuses a server already answering, and in that case leaves process unchanged.
        if (isUp()) return;
        File script = new File("../stubs/places/server.py");
        // Tries the path one level up first, then relative to the working directory.
        if (!script.exists()) script = new File("stubs/places/server.py");
        // Output and errors are discarded, so a failing script shows only as isUp staying false.
        process = new ProcessBuilder("python3", script.getPath(), String.valueOf(PORT))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD)
                .start();
        // Up to 100 polls 100 ms apart; start returns even if the server never answers.
        for (int i = 0; i < 100 && !isUp(); i++) {
            Thread.sleep(100);
        }
    }

    public static synchronized void stop() {
        if (process != null) {
            // Sets process to null after destroying it, so a second stop does nothing.
            process.destroy();
            process = null;
        }
    }

    private static boolean isUp() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + PORT
                    + "/maps/api/place/details/json?placeid=none").openConnection();
            // Only connecting has a 200 ms limit; no read timeout is set.
            connection.setConnectTimeout(200);
            return connection.getResponseCode() == 200;
        } catch (IOException e) {
            // Any IOException, including a refused connection, means not up; so does any status
            // other than 200.
            return false;
        }
    }
}
