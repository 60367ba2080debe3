/*
 * Sets an order's options through its screen and checks that each one reaches the server's copy of
 * the order. The first test writes a note, switches the type to Delivery and picks a saved
 * address; the note is kept on the device and is expected on the server only once the type change
 * is sent. The second test turns on two TVERSKAYA settings and signs in as another user. It enters
 * a party size and a takeout time through the date and time pickers, then checks the screen and
 * the server's deliveryTime and partySize; a finally block puts the settings back. Every test runs
 * with the store open around now through the rule.
 */
package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.rules.ExternalResource;
import org.junit.Rule;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import app.common.util.FormatUtils;

import launcher.Host;
import standin.CartRoutes;
import standin.OrderRoutes;
import standin.StandInServer;

/** J30: the order's options set on its screen: a note, then delivery to a saved address; with the store's time and party-size settings on, a party size and a time. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderOptionsTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Rule
    public final ExternalResource openTheStore = OrderScreens.openAroundNowEachTest();

    @Test
    public void setsNoteServiceTypeAndAddress() throws Exception {
        Host.signIn("+79990001401", "order-pass-14");
        OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-water", 1);
        try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
            OrderActivity activity = controller.get();
            OrderScreens.row(activity, "Notes").performClick();
            assertTrue(OrderScreens.until(() -> activity.findViewById(R.id.user_notes) != null));
            ((EditText) activity.findViewById(R.id.user_notes)).setText("Ring twice");
            activity.findViewById(R.id.note_edit_done).performClick();
            // Waits for the order list to be present and shown again after the note editor closes.
            assertTrue(OrderScreens.until(() -> OrderScreens.list(activity) != null && OrderScreens.list(activity).isShown()));

            // The note is kept on the device and goes to the server with the next change.
            OrderScreens.row(activity, "Order type").performClick();
            OrderScreens.choose("Delivery");
            JsonObject order = OrderRoutes.order(server, cart.orderId);
            // Polls the server's orderType until it reads "4". The note is checked only
            // afterwards, because it rides with this change.
            assertTrue(OrderScreens.until(() -> "4".equals(order.get("orderType").getAsString())));
            assertEquals("Ring twice", order.get("note").getAsString());
            OrderScreens.row(activity, "Address").performClick();
            OrderScreens.choose("Tverskaya 10, Moscow");
            // stringOf turns a missing or JSON-null field into null, so the wait can poll
            // deliveryAddressId before the server has set it.
            assertTrue(OrderScreens.until(() -> "addr-1401".equals(stringOf(order, "deliveryAddressId"))));
            assertTrue(OrderScreens.screen(activity).contains("Delivery"));
            assertTrue(OrderScreens.screen(activity).contains("Tverskaya 10, Moscow"));
        }
    }

    @Test
    public void setsPartySizeAndTime() throws Exception {
        // As the admin of Tverskaya: the time is chosen on the order (no future menu), and the party size is asked.
        JsonElement futureMenu = CartRoutes.setSetting(server, OrderScreens.TVERSKAYA, "showFutureMenu", new JsonPrimitive(false));
        JsonElement partySize = CartRoutes.setSetting(server, OrderScreens.TVERSKAYA, "partySizeEnabled", new JsonPrimitive(true));
        try {
            Host.signIn("+79990003001", "options-pass-30");
            OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-water", 2);
            try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
                OrderActivity activity = controller.get();
                // With party size on and none entered, the screen prompts for it; the prompt must
                // be gone once 4 is saved.
                assertTrue(OrderScreens.screen(activity).contains("Please enter the number of people"));
                OrderScreens.row(activity, "Number of people").performClick();
                assertTrue(OrderScreens.until(() -> activity.findViewById(R.id.order_partySize) != null));
                ((EditText) activity.findViewById(R.id.order_partySize)).setText("4");
                activity.findViewById(R.id.order_done).performClick();
                assertTrue(OrderScreens.until(() -> OrderScreens.screen(activity).contains("4 people")));
                assertFalse(OrderScreens.screen(activity).contains("Please enter the number of people"));

                // An hour from now (in steps of five minutes, as the picker gives), on the chosen day.
                Calendar at = Calendar.getInstance();
                // Moves to the next five-minute mark and adds an hour. At 14:23, 23 % 5 is 3, so
                // 65 - 3 = 62 minutes are added, giving 15:25. At 14:25 it adds 65, giving 15:30.
                // Seconds are kept, but neither the pickers nor the UTC check below use them.
                at.add(Calendar.MINUTE, 65 - at.get(Calendar.MINUTE) % 5);
                OrderScreens.row(activity, "Takeout time").performClick();
                OrderScreens.choose("Other date");
                assertTrue(OrderScreens.until(() -> activity.findViewById(R.id.order_time) != null));
                // The date is set from at, because an hour ahead may already fall on the next day.
                activity.findViewById(R.id.order_date).performClick();
                // The latest dialog right after the click is the date picker. Calendar's
                // zero-based month is what updateDate expects, so it passes straight through.
                DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
                date.updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH), at.get(Calendar.DAY_OF_MONTH));
                date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                activity.findViewById(R.id.order_time).performClick();
                TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
                // HOUR_OF_DAY gives the 24-hour value the picker takes.
                time.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
                time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                activity.findViewById(R.id.order_timeDone).performClick();
                assertTrue(OrderScreens.until(() -> OrderScreens.list(activity) != null && OrderScreens.list(activity).isShown()));
                assertTrue(OrderScreens.screen(activity).contains(FormatUtils.formatDateTimeStrict(at.getTime())));

                // The party size, kept on the device, went to the server with the time.
                JsonObject order = OrderRoutes.order(server, cart.orderId);
                // The server's deliveryTime is compared in UTC to the minute: at 15:25 in a zone
                // three hours ahead, the prefix is 12:25 of that day. Until the field is set,
                // String.valueOf turns null into "null", which never matches, so the wait goes on.
                SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.US);
                utc.setTimeZone(TimeZone.getTimeZone("UTC"));
                assertTrue(OrderScreens.until(() -> String.valueOf(stringOf(order, "deliveryTime")).startsWith(utc.format(at.getTime()))));
                assertEquals(4, order.get("partySize").getAsInt());
            }
        } finally {
            // Runs even when an assertion fails, so later tests see the store's settings as they
            // were.
            CartRoutes.setSetting(server, OrderScreens.TVERSKAYA, "showFutureMenu", futureMenu);
            CartRoutes.setSetting(server, OrderScreens.TVERSKAYA, "partySizeEnabled", partySize);
        }
    }

    /**
     * Gson's getAsString throws on JsonNull, so the field is checked for being missing or JSON
     * null before it is read.
     */
    static String stringOf(JsonObject o, String name) {
        return o.get(name) == null || o.get(name).isJsonNull() ? null : o.get(name).getAsString();
    }
}
