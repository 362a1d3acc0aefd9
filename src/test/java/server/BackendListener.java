package server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.nio.file.Files;
import java.nio.file.Paths;

/** Starts the backend replacement once for the test run and points the app at it. */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        // Account ids start again with each run, so the log holds this run's lines only.
        Files.deleteIfExists(Paths.get(System.getProperty("doulao.server.log")));
        System.setProperty("doulao.server", Backend.start(0));
    }
}
