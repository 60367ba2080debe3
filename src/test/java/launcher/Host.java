package launcher;

import standin.StandInServer;

/** The host's part shared by the start and the tests: the stand-in server and the setting that points the app at it. */
public final class Host {
    private static StandInServer server;

    private Host() {
    }

    /** Call before the app starts (from @BeforeClass): Robolectric creates the Application before each test. */
    public static synchronized StandInServer start() throws Exception {
        // As on a device: Retrofit and OkHttp take their Android platform and post callbacks to the main looper.
        System.setProperty("java.vm.name", "Dalvik");
        if (server == null) {
            server = StandInServer.start();
            System.setProperty("api.url", server.apiUrl());
        }
        return server;
    }
}
