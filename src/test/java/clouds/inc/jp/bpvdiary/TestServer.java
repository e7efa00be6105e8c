package clouds.inc.jp.bpvdiary;

import java.net.BindException;

import stubserver.StandInServer;

/**
 * The stand-in server, started once per test run on the port the app's base_url names.
 */
public final class TestServer {

    private static StandInServer sServer;

    public static synchronized StandInServer get() throws Exception {
        if (sServer == null) {
            // Another test run on this machine may still hold the port for a while.
            for (int tries = 0; sServer == null; tries++) {
                try {
                    sServer = new StandInServer(StandInServer.DEFAULT_PORT).start();
                } catch (BindException e) {
                    if (tries > 240) {
                        throw e;
                    }
                    Thread.sleep(500);
                }
            }
        }
        return sServer;
    }

    /** Stops the server, so that requests get no response until the next get(). */
    public static synchronized void stop() {
        if (sServer != null) {
            sServer.stop();
            sServer = null;
        }
    }
}
