package com.mirotra.customer.core.store.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.AppLauncher;
import launcher.Host;

/** J23: ShowListStoresActivity, as ActivityLauncher.openStoreList opens it, lists the stores of the tenant alias a QR code named. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class TenantStoresTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Host.start();
    }

    /**
     * setup() takes the activity through create, start and resume, so its first request for stores
     * is already under way when the controller comes back. Each test closes the controller in its
     * try-with-resources.
     */
    static ActivityController<ShowListStoresActivity> storesOf(String alias) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowListStoresActivity.class);
        intent.putExtra("extra_tenant_id", alias);
        return Robolectric.buildActivity(ShowListStoresActivity.class, intent).setup();
    }

    @Test
    public void listsTheTenantsStores() throws Exception {
        try (ActivityController<ShowListStoresActivity> controller = storesOf("tenant.example")) {
            RecyclerView stores = controller.get().findViewById(R.id.content_ui);
            // The wait also asks for at least one child. The adapter can be set and count three
            // items before RecyclerView has bound any row, and getChildAt(0) below needs a bound
            // row. Index 1 takes the second text that the first row shows.
            assertTrue(Host.idleUntil(() -> stores.getAdapter() != null && stores.getAdapter().getItemCount() == 3 && stores.getChildCount() > 0));
            assertEquals("Pizzeria on Tverskaya", AppLauncher.texts(stores.getChildAt(0)).get(1));
        }
    }

    @Test
    public void anAliasOfNoTenantListsNothing() throws Exception {
        try (ActivityController<ShowListStoresActivity> controller = storesOf("no-such-tenant")) {
            View empty = controller.get().findViewById(R.id.empty_ui);
            // isShown holds only when the view and all its ancestors are visible, so this waits
            // until the activity has switched to its empty state.
            assertTrue(Host.idleUntil(empty::isShown));
            assertTrue(AppLauncher.texts(empty).contains(controller.get().getString(R.string.stores_is_empty)));
        }
    }
}
