/*
 * Turns on the server's aggregator setting for this class and turns it off afterwards. A customer
 * signs in and toggles the favourite marker on one store row. Marking stores the store's id as the
 * first entry of the account's favoriteStores array on the server, and the favourites button then
 * narrows the list to that one store. Unmarking empties the array. favorites reads that array from
 * the server account at each call.
 */
package app.store.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** J18: on an aggregator's list a signed-in customer marks and unmarks a favourite store; the favourites button lists only those. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class FavoriteStoresTest {
    /**
     * Used both to sign in and to look up the account on the server.
     */
    static final String PHONE = "+79990001201";
    /**
     * The id the server must record for the marked store.
     */
    static final String ARBAT = "5a0c1f3e-0000-4000-8000-000000000102";
    private static StandInServer server;

    @BeforeClass
    public static void aggregator() throws Exception {
        server = Host.start();
        // Set before any activity is built; the test then waits for the app state to report
        // aggregator mode.
        server.customerAppSettings().addProperty("aggregator", true);
    }

    @AfterClass
    public static void notAggregator() {
        // Sets the property back to false once the class is done.
        server.customerAppSettings().addProperty("aggregator", false);
    }

    @Test
    public void marksAndUnmarksAFavouriteStore() throws Exception {
        // Waits until the app state reports aggregator mode before signing in and building the
        // list.
        assertTrue(Host.idleUntil(() -> Application.getComponent().getAppState().isAggregator()));
        Host.signIn(PHONE, "store-pass-1");
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView stores = activity.findViewById(R.id.content_ui);
            assertTrue(Host.idleUntil(() -> Host.row(stores, "Pizzeria at Arbat") != null));
            View marker = Host.row(stores, "Pizzeria at Arbat").findViewById(R.id.store_favoriteMarker);
            // The marker starts shown and unselected, so the store is not yet a favourite.
            assertTrue(marker.isShown() && !marker.isSelected());

            marker.performClick();
            // The row is looked up again on every poll rather than reusing marker.
            assertTrue(Host.idleUntil(() -> Host.row(stores, "Pizzeria at Arbat").findViewById(R.id.store_favoriteMarker).isSelected()));
            // The marked store's id must be the first entry in the server's array.
            assertEquals(ARBAT, favorites().get(0).getAsString());

            activity.findViewById(R.id.favoriteButton).performClick();
            // The favourites button leaves only the one marked store.
            assertTrue(Host.idleUntil(() -> stores.getAdapter().getItemCount() == 1));
            assertTrue(AppLauncher.texts(stores).contains("Pizzeria at Arbat"));

            // Unmarking is done from the favourites-only list.
            Host.row(stores, "Pizzeria at Arbat").findViewById(R.id.store_favoriteMarker).performClick();
            assertTrue(Host.idleUntil(() -> !Host.row(stores, "Pizzeria at Arbat").findViewById(R.id.store_favoriteMarker).isSelected()));
            // After unmarking, the server's array is empty.
            assertEquals(0, favorites().size());
        }
    }

    static JsonArray favorites() {
        return server.account(PHONE).getAsJsonArray("favoriteStores");
    }
}
