package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.auth.activities.AuthActivity;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Collections;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.model.NavDrawerItem;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
        }
        // A test class with its own @Config runs in another Robolectric sandbox, with its own Host and server.
        System.setProperty("api.url", server.apiUrl());
        return server;
    }

    /**
     * Runs the main looper until the condition holds once the looper is idle, up to 20 s: the app's calls answer on
     * it from other threads, and a state that the queued tasks undo at once doesn't count. Its clock goes on as time
     * does, so the app's delayed posts (RetryUtils' retry) run.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 800; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (holds(condition)) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(25));
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return holds(condition);
    }

    /** Runs the main looper for the given time; returns what its tasks threw, which would end the app on a phone, or null. */
    public static Throwable crashWithin(long ms) throws InterruptedException {
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Throwable[] crash = new Throwable[1];
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            long end = System.currentTimeMillis() + ms;
            idleUntil(() -> System.currentTimeMillis() > end);
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        return crash[0];
    }

    /** The condition, read while the stand-in handles no call: a call changes its data in several steps. */
    private static boolean holds(BooleanSupplier condition) {
        synchronized (server != null ? server : Host.class) {
            return condition.getAsBoolean();
        }
    }

    /** Signs in through the app's auth screen and its presenter, as a returning user would. */
    public static void signIn(String phone, String password) throws Exception {
        try (ActivityController<AuthActivity> controller = Robolectric.buildActivity(AuthActivity.class).setup()) {
            controller.get().getPresenter().signInWithPassword(phone, password);
            if (!idleUntil(PosAccount::isLogged)) {
                throw new AssertionError("not signed in as " + phone);
            }
        }
    }

    /** Grants the location permission and sets the host's GPS location, which the fused location stand-in reads. */
    public static void setLocation(double latitude, double longitude) {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        shadowOf((android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(here);
    }

    /**
     * Sets the host's location and lets the app find and keep it first (HomeScreenRepository.requestLocation,
     * its background request), as on a device that knows where it is: the store list then takes the kept
     * location at once instead of racing its three-second wait for a fix against a slow machine.
     */
    public static void setKnownLocation(double latitude, double longitude) throws InterruptedException {
        setLocation(latitude, longitude);
        app.location.HomeScreenRepository locations = com.mirotra.customer.core.common.application.Application.getComponent().getHomescreenApi();
        locations.requestLocation(org.robolectric.RuntimeEnvironment.getApplication());
        if (!idleUntil(() -> locations.getLastLocation() != null)) {
            throw new AssertionError("the app found no location");
        }
    }

    /** Opens the drawer of the main screen and clicks the tab's row, as a user would. */
    public static void openTab(MainActivity activity, NavDrawerItem item) throws InterruptedException {
        RecyclerView drawer = activity.findViewById(R.id.navDrawer_list);
        ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        String label = item.getLabelText(activity);
        if (!idleUntil(() -> row(drawer, label) != null)) {
            throw new AssertionError("no tab " + item);
        }
        row(drawer, label).performClick();
        idleUntil(() -> activity.getCurrentFragment() != null && item.tag.equals(activity.getCurrentFragment().getTag()));
    }

    /** The shown row of the list that holds this text as one of its texts, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppLauncher.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** A finger's tap at the view's point. */
    public static void tap(View view, float x, float y) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The first map fragment under the activity's fragments, at any depth, or null. */
    public static com.google.android.gms.maps.SupportMapFragment mapOf(androidx.fragment.app.FragmentActivity activity) {
        java.util.List<androidx.fragment.app.Fragment> fragments = new java.util.ArrayList<>(activity.getSupportFragmentManager().getFragments());
        for (int i = 0; i < fragments.size(); i++) {
            if (fragments.get(i) instanceof com.google.android.gms.maps.SupportMapFragment) {
                return (com.google.android.gms.maps.SupportMapFragment) fragments.get(i);
            }
            fragments.addAll(fragments.get(i).getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** A tap on the map where it shows the point, dy px lower (a marker stands above its point). */
    public static void tapOnMap(com.google.android.gms.maps.SupportMapFragment mapFragment, double latitude, double longitude, float dy) throws InterruptedException {
        com.google.android.gms.maps.GoogleMap[] shown = new com.google.android.gms.maps.GoogleMap[1];
        mapFragment.getMapAsync(map -> shown[0] = map);
        idleUntil(() -> shown[0] != null);
        com.google.android.gms.maps.model.VisibleRegion region = shown[0].getProjection().getVisibleRegion();
        View view = mapFragment.getView();
        float x = (float) ((longitude - region.farLeft.longitude) / (region.farRight.longitude - region.farLeft.longitude)) * view.getWidth();
        float y = (float) ((region.farLeft.latitude - latitude) / (region.farLeft.latitude - region.nearLeft.latitude)) * view.getHeight();
        tap(view, x, y + dy);
    }

    /** All the texts the view shows, one a line. */
    public static String text(View view) {
        return String.join("\n", AppLauncher.texts(view));
    }

    /** A request a page makes for one of its resources (a picture, an icon), not for its main frame. */
    public static WebResourceRequest pageResource(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }
}
