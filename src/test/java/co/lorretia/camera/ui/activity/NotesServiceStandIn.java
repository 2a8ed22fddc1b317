package co.lorretia.camera.ui.activity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;

/**
 * Runs the notes service stand-in (stubs/service/start.sh) on the port its settings name, with
 * its data in a fresh folder, unless one already answers there.
 */
final class NotesServiceStandIn {

    private static final int PORT = 28765;
    private static String pid;

    private NotesServiceStandIn() {
    }

    static synchronized void start() throws IOException, InterruptedException {
        if (isUp()) return;
        File script = new File("../stubs/service/start.sh");
        if (!script.exists()) script = new File("stubs/service/start.sh");
        File state = new File(Files.createTempDirectory("notes-service").toFile(), "state.json");
        Process start = new ProcessBuilder("sh", script.getPath(), "--state", state.getPath())
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
        try (BufferedReader out = new BufferedReader(new InputStreamReader(start.getInputStream()))) {
            pid = out.readLine();
        }
        start.waitFor();
        if (!isUp()) throw new IOException("the notes service stand-in did not start");
    }

    static synchronized void stop() throws IOException {
        if (pid != null) {
            new ProcessBuilder("kill", pid).start();
            pid = null;
        }
    }

    private static boolean isUp() {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", PORT), 200);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
