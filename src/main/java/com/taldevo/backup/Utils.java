/*
 * Copies, deletes, zips and unzips folders on disk for the backup, recursing over each folder's
 * children. Every byte copy goes through write, which only moves data, so each caller opens and
 * closes its own streams. Zipping and unzipping report each regular file's path to an optional
 * listener before its bytes are copied, and never report folders.
 */
package com.taldevo.backup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * File operations of the backup: copy, delete, zip a folder and unzip an archive.
 */
class Utils {

    /**
     * Chunk size for write; each call allocates one buffer of this size.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Copies a file, or a folder with all it holds; a folder is merged into an existing one.
     */
    static void copy(File source, File destiny) throws IOException {
        if (source.isDirectory()) {
            // An existing destination folder is reused, so files already in it that the source
            // lacks are kept and same-named ones are overwritten.
            if (!destiny.exists() && !destiny.mkdirs()) {
                throw new IOException("Can't create " + destiny);
            }
            File[] children = source.listFiles();
            // listFiles gives null when the folder can't be read, and such a folder is then copied
            // empty.
            if (children != null) {
                for (File child : children) {
                    copy(child, new File(destiny, child.getName()));
                }
            }
        } else {
            // Creates the missing parent folders, so a lone file can be copied into a fresh path.
            File parent = destiny.getParentFile();
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                throw new IOException("Can't create " + parent);
            }
            try (InputStream in = new FileInputStream(source);
                 OutputStream out = new FileOutputStream(destiny)) {
                write(in, out);
            }
        }
    }

    static void deleteDir(File dir) {
        // Children go first because a folder must be empty before File.delete can remove it; for a
        // plain file listFiles is null and the file is deleted directly.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        dir.delete();
    }

    /**
     * Packs the folder at srcFolderPath into zipPath. Entry names start with the folder's own name.
     */
    static void zipFolder(String srcFolderPath, String zipPath, BackupProgressListener listener) throws IOException {
        File srcFolder = new File(srcFolderPath);
        try (ZipOutputStream zip = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipPath)))) {
            // For a folder named root, entries come out as root/, root/a.txt, root/sub/ and so on.
            addToZip(zip, srcFolder, srcFolder.getName(), listener);
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String entryName, BackupProgressListener listener) throws IOException {
        if (file.isDirectory()) {
            // The trailing slash is what marks a zip entry as a folder, so empty folders survive
            // the round trip.
            zip.putNextEntry(new ZipEntry(entryName + "/"));
            zip.closeEntry();
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Entry names are always joined with "/" instead of File.separator, as zip
                    // names require.
                    addToZip(zip, child, entryName + "/" + child.getName(), listener);
                }
            }
        } else {
            if (listener != null) {
                listener.onCurrentFileOperate(file.getPath());
            }
            zip.putNextEntry(new ZipEntry(entryName));
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                // write leaves the stream open, which lets the zip continue with the next entry.
                write(in, zip);
            }
            zip.closeEntry();
        }
    }

    /**
     * Unpacks the archive at zipPath into the folder destFolderPath.
     */
    static void decompressZip(String zipPath, String destFolderPath, BackupProgressListener listener) throws IOException {
        File destFolder = new File(destFolderPath);
        String destPath = destFolder.getCanonicalPath();
        try (ZipFile zipFile = new ZipFile(zipPath)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(destFolder, entry.getName());
                String targetPath = target.getCanonicalPath();
                // Entries whose canonical path falls outside the destination are refused; the
                // added separator stops a sibling such as out2 from passing as inside out, so
                // "../out2/a" under out fails.
                if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
                    throw new IOException("Entry outside destination folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    if (!target.exists() && !target.mkdirs()) {
                        throw new IOException("Can't create " + target);
                    }
                    continue;
                }
                if (listener != null) {
                    listener.onCurrentFileOperate(target.getPath());
                }
                // Archives may list a file without its folder entry first, so parents are made
                // here as needed.
                File parent = target.getParentFile();
                if (parent != null && !parent.exists() && !parent.mkdirs()) {
                    throw new IOException("Can't create " + parent);
                }
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    write(in, out);
                }
            }
        }
    }

    /**
     * Paths of the files and folders named name (in any case: 3.x backups hold "Attachments", later
     * ones "attachments") anywhere under folder, nearest first.
     */
    static String[] findFilePath(String name, File folder) {
        List<String> found = new ArrayList<>();
        List<File> level = new ArrayList<>();
        level.add(folder);
        // Walks level by level, so every match at depth one is listed before any at depth two; a
        // matching folder is still searched inside.
        while (!level.isEmpty()) {
            List<File> next = new ArrayList<>();
            for (File dir : level) {
                File[] children = dir.listFiles();
                if (children == null) continue;
                for (File child : children) {
                    if (child.getName().equalsIgnoreCase(name)) {
                        found.add(child.getPath());
                    }
                    if (child.isDirectory()) {
                        next.add(child);
                    }
                }
            }
            level = next;
        }
        // With no match the result is an empty array, never null.
        return found.toArray(new String[0]);
    }

    private static void write(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        int read;
        // Loops until read returns -1; neither stream is closed here.
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
