/*
 * Applies promo codes through the order screen and checks the server's copy of the order. The
 * first code, a known one, goes in through enterCode. The second goes in through the list of
 * codes: its edit button, the code field, then the list's confirm button, which gets an answer
 * from the server. The unknown code is answered with a dialog that names it. After that dialog is
 * closed with its negative button, the server must still hold one code and the discounted amount.
 */
package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;

import launcher.Host;
import standin.OrderRoutes;
import standin.StandInServer;

/** J33: a promo code typed on the order screen takes its discount off the total; a second one the server doesn't know is refused with its message. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PromoCodeTest {
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    /**
     * Opens the entry from the "Promo codes" row, waits for the field, types the code and taps
     * Done; the assertion makes a field that never appears fail the test here.
     */
    static void enterCode(OrderActivity activity, String code) throws Exception {
        OrderScreens.row(activity, "Promo codes").performClick();
        assertTrue(OrderScreens.until(() -> activity.findViewById(R.id.promoCode_value) != null));
        ((EditText) activity.findViewById(R.id.promoCode_value)).setText(code);
        activity.findViewById(R.id.promoCode_done).performClick();
    }

    @Test
    public void appliesAKnownCodeAndRefusesAnUnknownOne() throws Exception {
        Host.signIn("+79990001401", "order-pass-14");
        OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-pepperoni", 2);
        try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
            OrderActivity activity = controller.get();
            enterCode(activity, "PIZZA10");
            JsonObject order = OrderRoutes.order(server, cart.orderId);
            // The server must record exactly one code before the screen's total is looked for.
            assertTrue(OrderScreens.until(() -> order.getAsJsonArray("promoCodes").size() == 1));
            // The screen shows the new total once the server's answer arrives; the total row is near the list's end.
            assertTrue(OrderScreens.until(() -> {
                RecyclerView list = OrderScreens.list(activity);
                // Scrolling to the last item makes the list bind its end rows, where the total is;
                // it sits inside the condition so it is repeated on every check.
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
                return list.isShown() && OrderScreens.screen(activity).contains("Total: RUB846");
            }));
            OrderScreens.row(activity, "Total: RUB846");
            // 2 x 470 = 940, less 10 %: 846.
            assertEquals(846, order.get("amount").getAsInt());

            // A second code goes through the list of codes: its edit button, the code, then Done.
            OrderScreens.row(activity, "Promo codes").performClick();
            assertTrue(OrderScreens.until(() -> activity.findViewById(R.id.promo_codes_confirm_button) != null));
            // The edit button in the codes list opens the same entry field that enterCode uses.
            activity.findViewById(R.id.edit).performClick();
            assertTrue(OrderScreens.until(() -> activity.findViewById(R.id.promoCode_value) != null));
            ((EditText) activity.findViewById(R.id.promoCode_value)).setText("NOPE");
            activity.findViewById(R.id.promoCode_done).performClick();
            // The typed code must show in the list before the confirm button is tapped.
            assertTrue(OrderScreens.until(() -> OrderScreens.screen(activity).contains("NOPE")));
            activity.findViewById(R.id.promo_codes_confirm_button).performClick();
            assertTrue(OrderScreens.until(() -> OrderScreens.dialog().contains("No promo code NOPE")));
            // After the dialog is closed, the amount and the code count must match what the first
            // code left, so the refused code changed nothing.
            OrderScreens.press(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(846, order.get("amount").getAsInt());
            assertEquals(1, order.getAsJsonArray("promoCodes").size());
        }
    }
}
