package app.order.fragment;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.order.activities.OrderActivity;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.common.util.ActivityLauncher;
import app.fragments.CartFragment;
import launcher.AppLauncher;
import launcher.Host;
import rx.Single;

/** The order tests' shared steps: a cart made through the app's OrderModel, the order screen opened as the app opens it. */
public final class OrderScreens {
    static final String TVERSKAYA = "5a0c1f3e-0000-4000-8000-000000000101";

    private OrderScreens() {
    }

    /** Host.idleUntil, with room for a loaded machine: up to 20 s. */
    static boolean until(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3 && !Host.idleUntil(condition); i++) {
        }
        return Host.idleUntil(condition);
    }

    static <T> T await(Single<T> single) throws Exception {
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        single.subscribe(value -> result[0] = value == null ? "null" : value, e -> error[0] = e);
        if (!until(() -> result[0] != null || error[0] != null)) {
            throw new AssertionError("no answer");
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        @SuppressWarnings("unchecked") T value = "null".equals(result[0]) ? null : (T) result[0];
        return value;
    }

    /** The error the call ends with (AssertionError when it succeeds). */
    static Throwable failure(Single<?> single) throws Exception {
        try {
            await(single);
        } catch (AssertionError e) {
            if (e.getCause() != null) {
                return e.getCause();
            }
        }
        throw new AssertionError("no error");
    }

    /** A draft with the menu items (id, quantity pairs), saved as the menu's add-to-cart saves it. */
    static OrderDto cart(String storeId, Object... items) throws Exception {
        OrderDto order = new OrderDto();
        order.store = await(Application.getComponent().getStoreRepository().getStore(storeId));
        for (int i = 0; i < items.length; i += 2) {
            OrderItem item = new OrderItem();
            item.menuItemId = (String) items[i];
            item.quantity = (Integer) items[i + 1];
            item.name = item.menuItemId;
            item.localPrice = item.localTotalPrice = item.totalPrice = java.math.BigDecimal.ZERO;
            order.orderItems.add(item);
        }
        Application.getComponent().getOrderModel().saveOrder(order);
        return order;
    }

    /**
     * As the store's admin: Tverskaya opens from two hours before now to three after (store time,
     * within the day), so its service types are open whenever the test runs. Gives the old hours.
     */
    static String[] openAroundNow() throws Exception {
        java.time.LocalTime now = java.time.LocalTime.now(java.time.ZoneOffset.ofHours(3));
        java.time.format.DateTimeFormatter hhmm = java.time.format.DateTimeFormatter.ofPattern("HH:mm");
        String from = now.getHour() < 2 ? "00:00" : now.minusHours(2).format(hhmm);
        String to = now.getHour() > 20 ? "23:59" : now.plusHours(3).format(hhmm);
        return standin.CartRoutes.setHours(Host.start(), TVERSKAYA, from, to);
    }

    /** As a test's @Rule: Tverskaya opens around now (openAroundNow) before each test and gets its old hours back after. */
    public static org.junit.rules.ExternalResource openAroundNowEachTest() {
        return new org.junit.rules.ExternalResource() {
            private standin.StandInServer server;
            private String[] hours;

            @Override
            protected void before() throws Throwable {
                server = Host.start();
                hours = openAroundNow();
            }

            @Override
            protected void after() {
                standin.CartRoutes.setHours(server, TVERSKAYA, hours[0], hours[1]);
            }
        };
    }

    /** A draft placed through the app's OrderModel.checkout (CreateOrUpdate, then Checkout). */
    static OrderDto placed(String storeId, Object... items) throws Exception {
        OrderDto cart = cart(storeId, items);
        return await(Application.getComponent().getOrderModel().checkout(cart.orderId));
    }

    /** Taps pay, chooses cash on site and, after a pause, places the order. */
    static void placeWithCash(OrderActivity activity) throws Exception {
        Button pay = activity.findViewById(R.id.payButton);
        pay.performClick();
        assertTrue(until(() -> visibleRow(activity, R.id.payment_instrumentList, "Cash on site") != null));
        visibleRow(activity, R.id.payment_instrumentList, "Cash on site").performClick();
        assertTrue(until(() -> list(activity).isShown() && "Place order".equals(pay.getText().toString())));
        pause();
        pay.performClick();
    }

    /** The order's screen as a status push or the history opens it: ActivityLauncher.createOrderIntent(..., forReview). */
    static ActivityController<OrderActivity> openPlaced(OrderDto order) throws Exception {
        Intent intent = ActivityLauncher.createOrderIntent(RuntimeEnvironment.getApplication(), order.orderId, null, order.number, true);
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        OrderActivity activity = controller.get();
        if (!until(() -> list(activity) != null && list(activity).getAdapter() != null && list(activity).isShown())) {
            throw new AssertionError("no order: " + screen(activity));
        }
        return controller;
    }

    /** The latest dialog's texts, or none. */
    static java.util.List<String> dialog() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? new java.util.ArrayList<>() : AppLauncher.texts(dialog.getWindow().getDecorView());
    }

    /** Picks the option with the text in the chooser dialog the order screen shows. */
    static void choose(String option) throws InterruptedException {
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null && org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        android.widget.ListView options = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.optionsList);
        until(() -> options.getChildCount() > 0);
        int index = org.robolectric.Shadows.shadowOf(options).findIndexOfItemContainingText(option);
        if (index < 0) {
            throw new AssertionError("no option " + option + ": " + AppLauncher.texts(options));
        }
        org.robolectric.Shadows.shadowOf(options).performItemClick(index);
    }

    /** Clicks the latest dialog's button: positive, negative or neutral (DialogInterface.BUTTON_*). */
    static void press(int button) throws InterruptedException {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Host.idleUntil(() -> true);
    }

    /** Clicks the latest dialog's positive button. */
    static void confirm() {
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The cart of the store as ActivityLauncher.openOrder(activity, null, storeId) opens it, then on to the order's options. */
    static ActivityController<OrderActivity> openOrder(String storeId) throws Exception {
        Intent intent = ActivityLauncher.createOrderIntent(RuntimeEnvironment.getApplication(), null, storeId, null, false);
        ActivityController<OrderActivity> controller = Robolectric.buildActivity(OrderActivity.class, intent).setup();
        OrderActivity activity = controller.get();
        // As a user taps it: once the cart has loaded its lines (CartFragment.checkout saves the order it loaded).
        if (!until(() -> current(activity) instanceof CartFragment && activity.findViewById(R.id.checkoutButton) != null
                && ((RecyclerView) activity.findViewById(R.id.orderItems)).getAdapter() != null)) {
            throw new AssertionError("no cart: " + AppLauncher.texts(activity.getWindow().getDecorView()));
        }
        activity.findViewById(R.id.checkoutButton).performClick();
        if (!until(() -> list(activity) != null && list(activity).getAdapter() != null && list(activity).isShown())) {
            throw new AssertionError("no order: " + AppLauncher.texts(activity.getWindow().getDecorView()));
        }
        return controller;
    }

    static Fragment current(OrderActivity activity) {
        Fragment holder = activity.getCurrentFragment();
        return holder == null ? null : holder.getChildFragmentManager().findFragmentById(R.id.fragmentHolder);
    }

    static RecyclerView list(OrderActivity activity) {
        Fragment holder = activity.getCurrentFragment();
        Fragment order = holder == null ? null : holder.getChildFragmentManager().findFragmentByTag("OrderFragment");
        return order == null || order.getView() == null ? null : order.getView().findViewById(R.id.orderItemsList);
    }

    /** The order screen's row whose title is the text, laid out as a user scrolls to it. */
    static View row(OrderActivity activity, String title) throws InterruptedException {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            Host.idleUntil(() -> true);
            for (int c = 0; c < list.getChildCount(); c++) {
                View child = list.getChildAt(c);
                if (AppLauncher.texts(child).contains(title)) {
                    View clickable = child.findViewById(R.id.selectableRow);
                    return clickable != null ? clickable : child;
                }
            }
        }
        throw new AssertionError("no row " + title + ": " + AppLauncher.texts(list));
    }

    /** A laid-out row of the list with the id on the screen whose texts hold the text, or null. */
    static View visibleRow(OrderActivity activity, int listId, String text) {
        RecyclerView list = activity.findViewById(listId);
        for (int c = 0; list != null && c < list.getChildCount(); c++) {
            if (AppLauncher.texts(list.getChildAt(c)).contains(text)) {
                View clickable = list.getChildAt(c).findViewById(R.id.selectableRow);
                return clickable != null ? clickable : list.getChildAt(c);
            }
        }
        return null;
    }

    /** As a user takes a moment: the pay button takes clicks again a second after one. */
    static void pause() {
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static java.util.List<String> screen(OrderActivity activity) {
        return AppLauncher.texts(activity.getWindow().getDecorView());
    }
}
