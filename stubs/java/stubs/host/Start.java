// The start: runs the app in its host, Robolectric (the phone), with the server stand-in as the JVM's proxy.
// Session is the run; it reads tap/type/back/wait/show/quit from standard input and prints each screen.
package stubs.host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;
import stubs.server.ApiServer;

public final class Start {
    private Start() {
    }

    public static void main(String[] args) throws Exception {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        ApiServer server = ApiServer.start();
        server.useAsProxy();
        Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
