package server;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/** Starts the backend replacement once for the test run and points the app at it. */
public class BackendListener extends RunListener {
    @Override
    public void testRunStarted(Description description) throws Exception {
        System.setProperty("doulao.server", Backend.start(0));
    }
}
