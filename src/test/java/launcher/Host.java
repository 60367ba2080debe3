package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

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

    /** Runs the main looper until the condition holds: the app's calls answer on it from other threads. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
