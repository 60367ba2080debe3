/*
 * Starts the store menu, opens the scanner from its button and feeds three EAN-13 results straight
 * into the scanner's callback. After each scan it checks the cart counter. It then opens the cart
 * from the scanner and places the order, checking the item count and subtotal on the server. Each
 * screen is built from the intent the screen before it started.
 */
package com.mirotra.customer.core.store.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;


import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.util.ReflectionHelpers;

import launcher.AppLauncher;
import launcher.Host;
import standin.StandInServer;

/** J28: from the menu the scanner opens; scanned product barcodes fill the store's cart. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "w360dp-h640dp")
public class ScanningBarcodeTest {
    static final String STORE = "5a0c1f3e-0000-4000-8000-000000000101";
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Test
    public void scannedBarcodesFillTheCart() throws Exception {
        Host.signIn("+79990001301", "menu-pass-13");
        // Grants the camera permission up front so the scanner screen can open without a prompt.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Intent menuIntent = new Intent().putExtra("extra_store_id", STORE);
        // The class name is set on the app's package explicitly, since the intent is built without
        // a context.
        menuIntent.setClassName("com.yumasoft.ypos.pizzeriyka.customer", StoreMenuActivity.class.getName());
        Intent scanIntent;
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, menuIntent).setup()) {
            View root = menu.get().findViewById(android.R.id.content);
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Drinks")));
            menu.get().findViewById(R.id.qr_fab).performClick();
            // The intent started by the scan button is kept and used to build the scanner screen
            // below.
            scanIntent = shadowOf(menu.get()).getNextStartedActivity();
        }
        Intent orderIntent;
        try (ActivityController<ScanningBarcodeActivity> scanner = Robolectric.buildActivity(ScanningBarcodeActivity.class, scanIntent).setup()) {
            View root = scanner.get().findViewById(android.R.id.content);
            // The scanner screen shows the store's name once it has loaded.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Pizzeria on Tverskaya")));
            // What the camera would hand the scanner's callback.
            BarcodeCallback camera = ReflectionHelpers.getField(scanner.get(), "barcodeCallback");
            camera.barcodeResult(new BarcodeResult(new Result("4600000000017", null, null, BarcodeFormat.EAN_13), null));
            // Each accepted scan raises the cart count by one.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Cart (1)")));
            // The second word of the water's tag.
            camera.barcodeResult(new BarcodeResult(new Result("4600000000031", null, null, BarcodeFormat.EAN_13), null));
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Cart (2)")));
            // Sold by weight: a scan adds one kilogram.
            camera.barcodeResult(new BarcodeResult(new Result("4600000000048", null, null, BarcodeFormat.EAN_13), null));
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Cart (3)")));
            // The newest scan comes first: Parmesan, at RUB2,400.00 for one kilogram, is shown
            // above the two earlier items.
            assertEquals(Arrays.asList("Pizzeria on Tverskaya", "Item added", "Parmesan", "RUB2,400.00", "Still water", "RUB90.00", "Lemonade", "RUB150.00", "Cart (3)", "Menu", "Back"),
                    AppLauncher.texts(root));
            scanner.get().findViewById(R.id.show_cart).performClick();
            // The cart button starts the order screen, which then becomes the next activity built.
            orderIntent = shadowOf(scanner.get()).getNextStartedActivity();
        }
        try (ActivityController<OrderActivity> cart = Robolectric.buildActivity(OrderActivity.class, orderIntent).setup()) {
            View root = cart.get().findViewById(android.R.id.content);
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Proceed")));
            // Reuses the checkout steps from MenuItemTest, which returns the order as the server
            // stores it.
            JsonObject order = app.fragments.MenuItemTest.checkout(cart.get(), server, STORE);
            assertEquals(3, order.getAsJsonArray("orderItems").size());
            // 2400 for the Parmesan plus 90 for the water plus 150 for the lemonade gives 2640.
            assertEquals(2640, order.get("subTotal").getAsInt());
        }
    }
}
