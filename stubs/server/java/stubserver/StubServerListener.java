/*
 * StubServerListener: a JUnit 4 run listener that starts StubServer, the stand-in for the
 * YouTube Data API v3, the music.163.com API and the host.example pages, before any test runs.
 * The server runs as a process of its own, since the security providers that Robolectric's
 * sandbox installs would reach a TLS server inside the test JVM; it ends with that JVM.
 */
package stubserver;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class StubServerListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        List<String> command = new ArrayList<>();
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        command.add("-cp");
        command.add(new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath());
        for (String property : new String[]{"stubs.data", "stubs.keystore", "stubs.storepass"}) {
            if (System.getProperty(property) != null) {
                command.add("-D" + property + "=" + System.getProperty(property));
            }
        }
        command.add("stubserver.StubServer");
        Process server = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
        for (int attempt = 0; attempt < 100; attempt++) {
            try (Socket socket = new Socket("127.0.0.1", 443)) {
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
    }
}
