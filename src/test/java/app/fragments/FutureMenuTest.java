/*
 * Checks that a customer can choose a later order time while the store is closed, that the menu
 * shown follows the chosen time, and that checkout carries that time. The test sets the store's
 * hours so it opens an hour from now and closes an hour after that. It then opens the menu, picks
 * tomorrow afternoon and then tomorrow morning through chooseTime, adds a breakfast item and
 * checks out through MenuItemTest's helpers. The values setHours returns are kept in the hours
 * field, and reopen passes them back to setHours after each test.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import com.mirotra.customer.core.store.activities.StoreMenuActivity;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import launcher.AppLauncher;
import launcher.Host;
import standin.CartRoutes;
import standin.StandInServer;

/** J27: in a closed store the customer picks a later time, and the menu of that time is shown (breakfast only in the morning). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(qualifiers = "h1000dp")
public class FutureMenuTest {
    /**
     * Store whose hours the test changes; checkout also uses it to find the draft order.
     */
    static final String ARBAT = "5a0c1f3e-0000-4000-8000-000000000102";
    /**
     * Hours are set and times are built on this zone's clock, so "an hour from now" is measured by
     * the store's clock, not the device's.
     */
    static final ZoneId STORE_TIME = ZoneId.of("Europe/Moscow");
    static StandInServer server;
    /**
     * Pair returned by CartRoutes.setHours, read as index 0 and 1 by reopen; it stays null until a
     * test changes the hours.
     */
    String[] hours;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /**
     * Runs after every test, including a failed one, so the hours this test set do not stay on the
     * server.
     */
    @After
    public void reopen() {
        // A test that never called setHours leaves this null, and then nothing is restored.
        if (hours != null) {
            CartRoutes.setHours(server, ARBAT, hours[0], hours[1]);
        }
    }

    @Test
    public void aLaterTimeShowsThatTimesMenu() throws Exception {
        Host.signIn("+79990001301", "menu-pass-13");
        // As the store's admin: open an hour from now for an hour, so it is closed now.
        ZonedDateTime now = ZonedDateTime.now(STORE_TIME);
        // For example, at 14:20 store time the store is set to open at "15:20" and close at
        // "16:20", so it is closed while the menu first loads.
        DateTimeFormatter hhmm = DateTimeFormatter.ofPattern("HH:mm");
        hours = CartRoutes.setHours(server, ARBAT, now.plusHours(1).format(hhmm), now.plusHours(2).format(hhmm));
        try (ActivityController<StoreMenuActivity> menu = Robolectric.buildActivity(StoreMenuActivity.class, MenuItemTest.menuIntent(ARBAT)).setup()) {
            View root = menu.get().findViewById(android.R.id.content);
            // Pasta appearing shows the menu has loaded; "Now" shows the current-time menu is
            // still selected.
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Pasta")));
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Now")));
            // Tomorrow at 15:00 store time is inside no breakfast window; the seconds are kept
            // from now, unlike the breakfast time below.
            chooseTime(menu.get(), now.plusDays(1).withHour(15).withMinute(0));
            // "Now" going away shows the chosen time has been applied, while Pasta must still be
            // listed.
            assertTrue(Host.idleUntil(() -> !AppLauncher.texts(root).contains("Now") && AppLauncher.texts(root).contains("Pasta")));
            List<String> shown = AppLauncher.texts(root);
            assertTrue(shown.toString(), shown.contains("Pasta"));
            assertFalse(shown.toString(), shown.contains("Breakfast"));
            // Seconds and nanos are zeroed so this compares equal to the delivery time once that
            // is truncated to the minute.
            ZonedDateTime breakfast = now.plusDays(1).withHour(9).withMinute(0).withSecond(0).withNano(0);
            chooseTime(menu.get(), breakfast);
            assertTrue(Host.idleUntil(() -> AppLauncher.texts(root).contains("Breakfast")));
            // openItem returns the item's sheet; its add button puts one Syrniki line in the cart.
            MenuItemTest.openItem(menu.get(), "Breakfast", "Syrniki").findViewById(R.id.add_button).performClick();
            // Waits for "Cart (1)" before tapping the cart, so the line is in before the cart
            // opens.
            android.content.Intent orderIntent = MenuItemTest.openCart(menu.get(), 1);
            try (ActivityController<com.mirotra.customer.core.order.activities.OrderActivity> cart = Robolectric.buildActivity(com.mirotra.customer.core.order.activities.OrderActivity.class, orderIntent).setup()) {
                View cartRoot = cart.get().findViewById(android.R.id.content);
                assertTrue(Host.idleUntil(() -> AppLauncher.texts(cartRoot).contains("Proceed")));
                // The order is for the chosen time (the picker keeps the current second).
                String deliveryTime = MenuItemTest.checkout(cart.get(), server, ARBAT).get("deliveryTime").getAsString();
                // For example, a delivery time of 09:00:37 truncates to 09:00:00 and then matches
                // breakfast's instant.
                assertEquals(breakfast.toInstant(), Instant.parse(deliveryTime).truncatedTo(ChronoUnit.MINUTES));
            }
        }
    }

    /** Taps the future-time row, picks the day and time (store time, shown in the device's zone) and confirms. */
    static void chooseTime(StoreMenuActivity activity, ZonedDateTime at) throws Exception {
        // The dialogs work in device-local fields, so the store-time instant is moved to the
        // default zone; 09:00 in Moscow becomes 06:00 on a device in UTC.
        ZonedDateTime local = at.withZoneSameInstant(ZoneId.systemDefault());
        activity.findViewById(R.id.menu_futureRow).performClick();
        // The date and time fields exist only after the future-time row has been tapped, so the
        // test waits for them.
        assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.order_date) != null));
        activity.findViewById(R.id.order_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so June is passed as 5.
        date.updateDate(local.getYear(), local.getMonthValue() - 1, local.getDayOfMonth());
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.order_time).performClick();
        // Each dialog is read as the latest dialog right after its field is tapped; the date
        // dialog was confirmed first, so it is no longer the latest.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(local.getHour(), local.getMinute());
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The condition is always true, so this returns on Host.idleUntil's first check; its
        // result is ignored.
        Host.idleUntil(() -> true);
        // Done is tapped last, after both the date and the time have been confirmed.
        activity.findViewById(R.id.order_timeDone).performClick();
    }
}
