package com.lorredex;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in servers of stubs/server in a process of their own, unless they already
 * listen, and waits until they are ready. Their output goes to target/stand-ins.log.
 */
public final class StandIns {

    /** The ports the stand-ins listen on: API server, push REST (TLS), push MQTT (TLS). */
    private static final int[] PORTS = {7978, 443, 4443};
    public static final File LOG = new File("target/stand-ins.log");

    private StandIns() {
    }

    public static synchronized void ensureRunning() {
        // a system property, not a field: Robolectric may load this class more than once
        if (System.getProperty("standins.started") != null) {
            return;
        }
        System.setProperty("standins.started", "true");
        try {
            // the ports are fixed, so test runs on one machine take turns: the lock is held until
            // this JVM exits, and the stand-ins it started end with it
            FileChannel.open(new File(System.getProperty("java.io.tmpdir"), "navad-stand-ins.lock").toPath(),
                    StandardOpenOption.CREATE, StandardOpenOption.WRITE).lock();
            if (allListening()) {
                return;
            }
            String cp = "target/test-classes" + File.pathSeparator
                    + new String(Files.readAllBytes(new File("target/test-classpath.txt").toPath()),
                    StandardCharsets.UTF_8).trim();
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            Process process = new ProcessBuilder(java, "-cp", cp, "stubs.StandIns")
                    .redirectErrorStream(true)
                    .redirectOutput(LOG)
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                process.destroy();
                try {
                    process.waitFor(10, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
            }));
            long deadline = System.currentTimeMillis() + 60_000;
            while (System.currentTimeMillis() < deadline) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("stand-ins exited; see " + LOG);
                }
                if (LOG.exists() && new String(Files.readAllBytes(LOG.toPath()), StandardCharsets.UTF_8).contains("READY")) {
                    return;
                }
                Thread.sleep(200);
            }
            throw new IllegalStateException("stand-ins not ready; see " + LOG);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean allListening() {
        for (int port : PORTS) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }
}
