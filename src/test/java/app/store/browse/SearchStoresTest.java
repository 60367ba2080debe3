/*
 * Types into the store list's search field and checks that the list follows. A part of one store's
 * name leaves that store alone, a name no store has shows the empty view with the stores-empty
 * text, and clearing the text brings back all three. type sets the text and advances the main
 * looper by 700 ms, so each query runs without real waiting.
 */
package app.store.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.main.activities.MainActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.AppLauncher;
import launcher.Host;

/** J16: typing a name into the list's search field lists the stores whose name holds it; a name no store has shows the empty state. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SearchStoresTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    @Test
    public void searchesStoresByName() throws Exception {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            RecyclerView stores = activity.findViewById(R.id.content_ui);
            // Three stores before any search sets the baseline.
            assertTrue(Host.idleUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 3));
            // The search field is the AppCompat SearchView's text view, found by the library's id.
            EditText search = activity.findViewById(androidx.appcompat.R.id.search_src_text);

            // Lowercase "kitchen" must match a name written with a capital letter, so the search
            // ignores case.
            type(search, "kitchen");
            assertTrue(Host.idleUntil(() -> stores.getAdapter().getItemCount() == 1 && stores.getChildCount() == 1));
            assertTrue(AppLauncher.texts(stores).contains("Pizzeria Kitchen Sokol"));

            type(search, "sushi");
            View empty = activity.findViewById(R.id.empty_ui);
            // The empty view shows in place of the list.
            assertTrue(Host.idleUntil(() -> empty.isShown()));
            assertTrue(AppLauncher.texts(empty).contains(activity.getString(R.string.stores_is_empty)));

            // Empty text brings back the full list, and the list must be shown again, not only
            // refilled.
            type(search, "");
            assertTrue(Host.idleUntil(() -> stores.isShown() && stores.getAdapter().getItemCount() == 3));
        }
    }

    /** Types the text and lets the search field's 700 ms pause pass. */
    static void type(EditText field, String text) {
        // Setting the text is what triggers the field's search.
        field.setText(text);
        // Advances the main looper's clock by 700 ms and runs what falls due, so a delayed search
        // posted by the field runs now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }
}
