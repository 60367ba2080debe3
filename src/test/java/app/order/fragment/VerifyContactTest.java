/*
 * Places an order while the login phone is unconfirmed and drives the code dialog that appears.
 * One test types a wrong code, then the right one, and expects the phone confirmed and the order
 * placed with no further tap. The other test closes the dialog while a wrong code is being
 * checked. ServerLog records the codes the server sends, and the class-wide server lets the test
 * read the account and the order.
 */
package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mirotra.customer.core.auth.AuthScreens;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import launcher.Host;
import standin.OrderRoutes;
import standin.StandInServer;

/** J31: placing an order with an unconfirmed login phone asks for the code the server sends; a wrong code is refused, the right one confirms the phone and the order goes on without another tap. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VerifyContactTest {
    /**
     * Shared by both tests, so any change to the account made in one test is still there in the
     * other.
     */
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    @Rule
    public final ExternalResource openTheStore = OrderScreens.openAroundNowEachTest();

    @Test
    public void confirmsThePhoneWithTheSentCodeBeforeOrdering() throws Exception {
        // ServerLog captures the codes the server sends; try-with-resources closes it when the
        // test ends, pass or fail.
        try (AuthScreens.ServerLog log = new AuthScreens.ServerLog()) {
            Host.signIn("+79990001403", "order-pass-14c");
            OrderDto cart = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-water", 2);
            try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
                OrderActivity activity = controller.get();
                OrderScreens.placeWithCash(activity);

                // The dialog is read only after a code has been logged, so the latest dialog is
                // the verification one.
                assertTrue(OrderScreens.until(() -> log.lastCodeFor("+79990001403") != null));
                String code = log.lastCodeFor("+79990001403");
                Dialog verify = ShadowDialog.getLatestDialog();
                EditText field = verify.findViewById(R.id.confirm_confirmation);
                // Always types a code that differs from the one sent: "1111" if "0000" was sent,
                // otherwise "0000".
                field.setText(code.equals("0000") ? "1111" : "0000");
                verify.findViewById(R.id.verify_button).performClick();
                // The refusal comes as a separate dialog over the verify dialog.
                assertTrue(OrderScreens.until(() -> OrderScreens.dialog().contains("The confirmation code is not valid")));
                // Dismissing only the error leaves the verify dialog and its field in place for
                // the right code.
                ShadowDialog.getLatestDialog().dismiss();

                field.setText(code);
                verify.findViewById(R.id.verify_button).performClick();
                assertTrue(OrderScreens.until(() -> !verify.isShowing()));
                // The first contact of the account is the login phone, and the server now marks it
                // confirmed.
                assertTrue(server.account("+79990001403").getAsJsonArray("contacts").get(0).getAsJsonObject().get("isConfirmed").getAsBoolean());
                // Reaching checkout with no further click shows the order resumed on its own after
                // confirmation.
                assertTrue(OrderScreens.until(() -> OrderScreens.current(activity) instanceof CheckoutFragment && activity.findViewById(R.id.order_checkoutPrice).isShown()));
                JsonObject order = OrderRoutes.order(server, cart.orderId);
                assertEquals("1", order.get("orderStatus").getAsString());
            }
        }
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aDialogClosedWhileTheCodeIsCheckedIsLeftAlone() throws Exception {
        try (AuthScreens.ServerLog log = new AuthScreens.ServerLog()) {
            Host.signIn("+79990001403", "order-pass-14c");
            // Resets the phone to unconfirmed, because the other test may have run first on the
            // same account and server and left it confirmed.
            server.account("+79990001403").getAsJsonArray("contacts").get(0).getAsJsonObject().addProperty("isConfirmed", false);
            OrderScreens.cart(OrderScreens.TVERSKAYA, "item-water", 1);
            try (ActivityController<OrderActivity> controller = OrderScreens.openOrder(OrderScreens.TVERSKAYA)) {
                OrderActivity activity = controller.get();
                OrderScreens.placeWithCash(activity);
                assertTrue(OrderScreens.until(() -> log.lastCodeFor("+79990001403") != null));

                // The user types a wrong code, taps verify and closes the dialog before the answer comes.
                Dialog verify = ShadowDialog.getLatestDialog();
                ((EditText) verify.findViewById(R.id.confirm_confirmation)).setText(log.lastCodeFor("+79990001403").equals("0000") ? "1111" : "0000");
                verify.findViewById(R.id.verify_button).performClick();
                // Dismissed right after the click, before the server's answer to the check can
                // arrive.
                verify.dismiss();
                assertNull(Host.crashWithin(2000));
                // After the dialog is gone the order list is still on screen and the activity is
                // still running.
                assertTrue(OrderScreens.list(activity).isShown());
            }
        }
    }
}
