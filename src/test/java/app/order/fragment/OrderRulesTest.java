/*
 * Checks server rules through the app's OrderModel and APIs without opening any screen. The rules
 * are: points capped per order and returned on cancel, a promo code that serves one order only,
 * the last placed order type returned as preferred, and the tenant's delivery zones. Each test
 * signs in as PHONE first, builds a draft with OrderScreens.cart and drives it with
 * OrderScreens.await and failure. The server's view is read through OrderRoutes.
 */
package app.order.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.store.network.model.DeliveryZone;
import com.mirotra.customer.core.store.network.model.DeliveryZoneDto;
import com.mirotra.customer.core.store.network.model.OrderTimeQuery;
import com.mirotra.customer.core.store.network.model.PagedResult;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import app.order.local.OrderModel;
import launcher.Host;
import rx.Single;
import standin.OrderRoutes;
import standin.StandInServer;

/** The rules the order jobs rest on, through the app's OrderModel and APIs: points, single-use codes, preferred type, zones. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class OrderRulesTest {
    /**
     * Used both to sign in and as the key for the server's points lookups.
     */
    static final String PHONE = "+79990001404";
    static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = Host.start();
    }

    static OrderModel model() {
        return Application.getComponent().getOrderModel();
    }

    @Test
    public void pointsAreCappedLeaveTheBalanceAtCheckoutAndComeBackOnCancel() throws Exception {
        Host.signIn(PHONE, "order-pass-14d");
        // Read before the order so that both the checkout and the cancel can be compared with it.
        int balance = OrderRoutes.points(server, PHONE);
        // 2 x 90 = 180: at most half, 90 points, may be spent on it.
        OrderDto order = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-water", 2);
        // refreshOrder brings the server's cap onto the local draft that findLocalOrder reads.
        OrderScreens.await(model().refreshOrder(order.orderId));
        assertEquals(Integer.valueOf(90), model().findLocalOrder(order.orderId).maxPointsUsableForOrder);
        // One point over the cap must fail, and the message is the server's code and text.
        Throwable tooMany = OrderScreens.failure(model().updateTip(order.orderId, 91));
        assertEquals("TOO_MANY_POINTS: At most 90 points can be spent on this order", tooMany.getMessage());

        OrderScreens.await(model().updateTip(order.orderId, 90));
        OrderDto placed = OrderScreens.await(model().checkout(order.orderId));
        // 180 less the 90 points leaves 90 to pay, and the balance drops by the same 90.
        assertEquals(90, placed.amount.intValue());
        assertEquals(balance - 90, OrderRoutes.points(server, PHONE));

        // Deleting the placed order leaves the server's status at "10" and puts the 90 points
        // back.
        OrderScreens.await(model().deleteOrder(order.orderId).toSingle());
        assertEquals("10", OrderRoutes.order(server, order.orderId).get("orderStatus").getAsString());
        assertEquals(balance, OrderRoutes.points(server, PHONE));
    }

    @Test
    public void aSingleUseCodeServesOneOrder() throws Exception {
        Host.signIn(PHONE, "order-pass-14d");
        OrderDto first = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-lemonade", 1);
        // The code is set on the draft and saved locally, so that checkout sends it.
        first.promoCodes = com.mirotra.customer.core.promo.network.model.PromoCode.fromList(java.util.Arrays.asList("ONCE20"));
        model().saveLocalOrder(first);
        OrderDto placed = OrderScreens.await(model().checkout(first.orderId));
        assertEquals(120, placed.amount.intValue());

        // Clears the first draft so the second cart starts fresh. The second cart reuses the
        // first's codes and, once sent, is refused as though the code did not exist.
        model().clearLocalOrders();
        OrderDto second = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-lemonade", 1);
        second.promoCodes = first.promoCodes;
        Throwable used = OrderScreens.failure(model().updateOrder(second, false));
        assertEquals("PROMO_CODE_NOT_FOUND: No promo code ONCE20", used.getMessage());
    }

    @Test
    public void theLastPlacedTypeIsPreferredAndTheTenantsZonesHoldItsAddresses() throws Exception {
        Host.signIn(PHONE, "order-pass-14d");
        OrderDto order = OrderScreens.cart(OrderScreens.TVERSKAYA, "item-water", 1);
        // Placing the order with DINE_IN is what the preferred settings must then return.
        order.orderType = OrderDto.OrderType.DINE_IN;
        model().saveLocalOrder(order);
        OrderScreens.await(model().checkout(order.orderId));
        assertEquals(OrderDto.OrderType.DINE_IN, OrderScreens.await(Application.getComponent().getOrderApi()
                .getPreferredOrderSettings(OrderScreens.TVERSKAYA).toSingle()).result.type);

        String tenantId = order.store.tenant.tenantId;
        PagedResult page = (PagedResult) OrderScreens.await(Application.getComponent().getStoreApi()
                .getTenantDeliveryZones(new OrderTimeQuery(tenantId, null, null))).result;
        // page.results is cast to DeliveryZoneDto items without a check, and the tenant is
        // expected to have exactly two zones.
        @SuppressWarnings("unchecked") List<DeliveryZone> zones = DeliveryZoneDto.toDeliveryZones((List<DeliveryZoneDto>) page.results, false);
        assertEquals(2, zones.size());
        // The first point must fall in zone-centre and the second in neither zone.
        DeliveryZone centre = DeliveryZone.findZoneContaining(new LatLng(55.7650, 37.6050), zones);
        assertNotNull(centre);
        assertEquals("zone-centre", centre.zoneId);
        assertEquals(null, DeliveryZone.findZoneContaining(new LatLng(55.60, 37.20), zones));
    }
}
