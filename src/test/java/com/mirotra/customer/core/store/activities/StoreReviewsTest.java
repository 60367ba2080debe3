package com.mirotra.customer.core.store.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;
import java.util.List;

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

/** J20: a store's Reviews tab lists its reviews newest first; a store with none says so. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StoreReviewsTest {
    /**
     * Kept so the first test can count calls to Stores/GetReviews.
     */
    private static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /** Opens the store's details and clicks the Reviews tab; answers the reviews page's texts once shown. */
    static List<String> reviewsOf(String storeId, String name, String expected) throws Exception {
        try (ActivityController<StoreInfoActivity> controller = Robolectric.buildActivity(StoreInfoActivity.class, StoreDetailsTest.storeInfo(storeId, name)).setup()) {
            StoreInfoActivity activity = controller.get();
            TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
            // Tab index 2, the third tab, is the Reviews tab.
            tabs.getTabAt(2).view.performClick();
            ViewPager pager = activity.findViewById(R.id.viewpager);
            // The pager must follow the tab click at once.
            assertEquals(2, pager.getCurrentItem());
            // The list's root view is read instead of the list alone, so the header with the
            // review count is included too.
            View page = activity.findViewById(R.id.restaurantReviewsList).getRootView();
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(page).contains(expected)));
            // Reads the texts again once the expected one is present.
            return AppLauncher.texts(page);
        }
    }

    @Test
    public void listsTheStoresReviewsNewestFirst() throws Exception {
        // Baseline count, so the check below shows that this screen fetched the reviews.
        int calls = server.calls("Stores/GetReviews");
        List<String> texts = reviewsOf(StoreDetailsTest.TVERSKAYA, "Pizzeria on Tverskaya", "2 reviews");
        List<String> expected = Arrays.asList("2 reviews", "Olga", "Dec 5, 2026", "Slow on Friday", "Waited forty minutes.",
                "Ivan Orlov", "Nov 2, 2026", "Great crust", "The margherita was perfect.");
        // Waiting for "2 reviews" inside reviewsOf guarantees that indexOf finds it, so the
        // sublist starts at the header.
        int at = texts.indexOf("2 reviews");
        // The newer review must come before the older one, each with its author, date, title and
        // text.
        assertEquals(expected, texts.subList(at, at + expected.size()));
        assertTrue(server.calls("Stores/GetReviews") > calls);
    }

    @Test
    public void aStoreWithoutReviewsSaysSo() throws Exception {
        // The placeholder is read from resources, so the check follows whatever text the app
        // shows.
        String none = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.reviews_empty_placeholder);
        // A different store, one with no reviews.
        assertTrue(reviewsOf("5a0c1f3e-0000-4000-8000-000000000103", "Pizzeria Kitchen Sokol", none).contains(none));
    }
}
