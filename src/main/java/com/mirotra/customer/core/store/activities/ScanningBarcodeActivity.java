/*
 * Runs a continuous camera barcode scanner for one store, looks each decoded code up in that
 * store's menu, and adds the matched product to the store's draft order while listing it on
 * screen. onCreate reads the store id from the intent, starts an asynchronous store fetch, limits
 * the decoder to a fixed set of one-dimensional formats and checks the camera permission. The
 * barcode callback filters results through the searching flag, the store-loaded check and a
 * one-second repeat window, then calls searchBarcode, whose success path calls addToOrder and then
 * addCartItemView. Tapping an item's remove icon animates its card out and takes one unit off the
 * saved draft order through removeFromOrder. The cart button label is recomputed from the draft
 * order after each add or remove and on every resume.
 */
package com.mirotra.customer.core.store.activities;

import android.Manifest;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;

import app.common.utils.ApiLocator;
import app.common.helpers.DimenUtils;
import app.common.util.ActivityLauncher;
import app.common.util.AppLogger;
import app.common.util.DialogFactory;
import app.common.util.FormatUtils;
import app.common.util.ViewAnimations;
import app.data.store.MenuModel;
import app.menu.model.MenuItem2;
import app.ui.base.BaseActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.journeyapps.barcodescanner.DefaultDecoderFactory;
import com.journeyapps.barcodescanner.camera.CameraSettings;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.order.network.dto.OrderDto;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

public class ScanningBarcodeActivity extends BaseActivity {
    private static final String TAG = "ScannerBarcodeActivity";
    private final Context context = this;
    private ScrollView scrollContainer;
    private LinearLayout actionPanel;
    private DecoratedBarcodeView barcodeScanner;
    private Button showCartButton;
    private String storeId;
    private TextView infoText;
    private ProgressBar progressBar;
    private RelativeLayout progressLayout;
    private StoreDetails store;
    private CardView storeTitleLayout;
    private LinearLayout itemsLayout;
    /**
     * Time from SystemClock.elapsedRealtime of the last accepted scan; together with lastBarcode
     * it forms the repeat window in the callback.
     */
    private long lastScanTime = 0;
    private String lastBarcode;
    /**
     * Set once adjustScrollHeight has sized the scroll container, so the height is computed at
     * most once.
     */
    private boolean scrollHeightSet = false;
    /**
     * True from the start of a lookup in searchBarcode until its success or error handler runs.
     */
    private boolean searching = false;
    /**
     * Receives every decoded result from decodeContinuous, registered in onCreate;
     * possibleResultPoints is left empty.
     */
    private final BarcodeCallback barcodeCallback = new BarcodeCallback() {
        @Override
        public void possibleResultPoints(List<ResultPoint> resultPoints) {
        }

        @Override
        public void barcodeResult(BarcodeResult res) {
            // While a lookup is in flight, or the store is still loading, every result is dropped,
            // so one scan never starts two searches or adds the item twice.
            if (searching || (storeId != null && store == null)) {
                return;
            }

            // The same barcode is accepted again only after a second has passed
            if (res.getText() != null &&
                    (!res.getText().equals(lastBarcode) || SystemClock.elapsedRealtime() - lastScanTime >= 1000)) {
                // The window runs from the last accepted scan, because the time is only updated
                // here. Example: a code accepted at 1000 ms is dropped at 1500 ms (500 < 1000),
                // accepted again at 2000 ms, and a different code is accepted at once.
                lastScanTime = SystemClock.elapsedRealtime();
                lastBarcode = res.getText();

                if (storeId != null) {
                    searchBarcode(storeId, lastBarcode);
                } else {
                    // With no store id the store check above never applies, so each accepted scan
                    // shows this dialog again.
                    DialogFactory.createErrorDialog(context, getString(R.string.store_id_empty));
                }
            }
        }
    };

    /**
     * Inflates a card with the item's name and its price in the store tenant's currency. It reads
     * store.tenant, so it needs the store loaded; the callback only reaches it after that.
     */
    private void addCartItemView(MenuItem2 cartItem) {
        // Tried on every added item, because the panels may not be measured yet on earlier calls.
        adjustScrollHeight();
        String itemTitle = cartItem.name;
        String itemPrice = FormatUtils.formatPriceWithCurrency(cartItem.price, store.tenant.currency, false);
        CardView itemView = (CardView) LayoutInflater.from(context)
                .inflate(R.layout.item_list, itemsLayout, false);
        TextView title = itemView.findViewById(R.id.title_item);
        TextView price = itemView.findViewById(R.id.price_item);
        ImageView remove = itemView.findViewById(R.id.remove_item);

        title.setText(itemTitle);
        price.setText(itemPrice);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so this is 12 px on each side, not dp.
        int margin = 12;
        params.setMargins(margin, margin, margin, margin);
        itemView.setLayoutParams(params);
        new DefaultItemAnimator().setSupportsChangeAnimations(false);
        itemView.animate();
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.slide_from_left_long);
        itemView.startAnimation(animation);
        // The order is changed at once, while the card slides out and is removed from the list 500
        // ms later.
        remove.setOnClickListener(view -> {
            Animation animationRemove = AnimationUtils.loadAnimation(context, R.anim.slide_to_right_long);
            itemView.startAnimation(animationRemove);
            new Handler().postDelayed(() -> {
                itemsLayout.removeView(itemView);
            }, 500);
            removeFromOrder(cartItem);
        });
        // Index 0 puts the newest item at the top of the list.
        itemsLayout.addView(itemView, 0);

        refreshCartButton();
        ViewAnimations.setAnimatedText(infoText, R.anim.slide_from_top, R.string.item_added);
    }

    /**
     * Returns the total quantity of the store's most recent draft order, or 0 when there is no
     * such order or it has no item list.
     */
    private int getCartItemCount() {
        OrderDto order = Application.getComponent().getOrderModel().findRecentDraftOrder(storeId, true);
        if (order != null && order.orderItems != null) {
            return order.getTotalQuantity();
        }
        return 0;
    }

    /**
     * An empty store id does nothing: no progress and no searching flag. Otherwise searching is
     * set before subscribing, and both handlers clear it and hide the progress bar, so the scanner
     * accepts codes again after success, not-found or error.
     */
    private void searchBarcode(String storeId, String barcode) {
        if (!TextUtils.isEmpty(storeId)) {
            progressBar.setVisibility(View.VISIBLE);
            ViewAnimations.setAnimatedText(infoText, R.anim.slide_from_top, R.string.start_search_item);
            infoText.setGravity(Gravity.LEFT);
            searching = true;
            MenuModel.getInstance().findProductByTag(storeId, barcode)
                    .subscribe(tagItem -> {
                        infoText.setGravity(Gravity.CENTER);
                        // A null result means no product matches the barcode; the order is left
                        // unchanged and only the message is shown.
                        if (null != tagItem) {
                            MenuItem2 cartItem = new MenuItem2(tagItem);
                            // A scan gives no weight, so an item sold by weight is added as one
                            // unit of its measure.
                            addToOrder(cartItem, BigDecimal.ONE);
                            // The item is saved to the order before its card is added, so the
                            // refreshCartButton call inside addCartItemView already counts it.
                            addCartItemView(cartItem);
                        } else {
                            ViewAnimations.setAnimatedText(infoText, R.anim.slide_from_bottom,
                                    R.string.barcode_not_find);
                        }
                        searching = false;
                        progressBar.setVisibility(View.GONE);
                    }, error -> {
                        ViewAnimations.setAnimatedText(infoText, R.anim.slide_from_bottom,
                                R.string.please_check_network_connection);
                        infoText.setGravity(Gravity.CENTER);
                        progressBar.setVisibility(View.GONE);
                        searching = false;
                        AppLogger.logException(error);
                    });
        }
    }

    // Fits the item list between the panels once their heights are known
    private void adjustScrollHeight() {
        // Waits until both the action panel and the store title have a measured height above zero.
        // Height = screen height minus the action panel, store title and progress layout heights
        // and the pixel value dipToPx gives for 212. Example: screen 2000, panel 200, title 150,
        // progress 100, dip value 424 gives 2000 - 874 = 1126.
        if (!scrollHeightSet && actionPanel.getMeasuredHeight() > 0 &&
                storeTitleLayout.getMeasuredHeight() > 0) {
            int scrollHeight = DimenUtils.getScreenSize().y - (actionPanel.getMeasuredHeight() +
                    storeTitleLayout.getMeasuredHeight() + progressLayout.getMeasuredHeight() +
                    (int) ApiLocator.dipToPx(context, 212));
            scrollContainer.getLayoutParams().height = scrollHeight;
            scrollHeightSet = true;
        }
    }

    /**
     * Runs from the store fetch callback. storeTitleLayout is assigned only here, and
     * adjustScrollHeight reads it.
     */
    private void bindStoreTitle() {
        TextView storeTitle = findViewById(R.id.store_title);
        storeTitleLayout = findViewById(R.id.store_title_layout);

        if (store != null && store.name != null) {
            storeTitle.setText(store.name);
            storeTitleLayout.setOnClickListener(v -> {
                ActivityLauncher.openStoreInfo(ScanningBarcodeActivity.this, storeId, store.name, false);
            });
        } else {
            storeTitleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * With no draft order or no item list, all cards are cleared, so the list does not show items
     * of an order that no longer exists.
     */
    private void refreshCartButton() {
        OrderDto order = Application.getComponent().getOrderModel().findRecentDraftOrder(storeId, true);
        if (order == null || order.orderItems == null) {
            itemsLayout.removeAllViews();
        }
        showCartButton.setText(getString(R.string.menu_button_cart_label, getCartItemCount()));
    }

    /**
     * Builds a new order that holds only this one item, with store, payment, order type and
     * delivery time, and hands it to the order model's saveOrder. It needs a non-null store.
     */
    public void addToOrder(MenuItem2 cartItem, BigDecimal weight) {
        OrderDto o = new OrderDto();
        o.store = store;
        if (store.supportsPaymentType(OrderDto.PaymentType.MOBILE))
            o.paymentInstrument = store.getPaymentProcessor().findInstrument(store.paymentProcessorHash);
        // UNKNOWN is used when no instrument is found, including every store that does not support
        // mobile payment.
        o.paymentType = o.paymentInstrument != null ? o.paymentInstrument.paymentType : OrderDto.PaymentType.UNKNOWN;
        // Order type and delivery time both come from the same future menu date for this store.
        Date futureDate = MenuModel.getInstance().getFutureMenuDate(storeId);
        o.orderType = store.getServiceTypeAt(futureDate);
        o.deliveryTime = futureDate;
        if (store.partySizeEnabled) {
            o.partySize = 1;
        }

        OrderItem orderItem = new OrderItem();
        orderItem.menuItemId = cartItem.menuItemId;
        // A quantity of 0 on the menu item is sent as 1.
        orderItem.quantity = cartItem.quantity == 0 ? 1 : cartItem.quantity;
        // For weighted items the price is scaled by the weight. Example: priceWithPromo 4.50 with
        // weight 1 stays 4.50, and with weight 0.5 it becomes 2.250. From the scanner the weight
        // is always BigDecimal.ONE.
        orderItem.localPrice = cartItem.weightable ?
                cartItem.priceWithPromo.multiply(weight) : cartItem.priceWithPromo;
        orderItem.totalPrice = orderItem.localTotalPrice;
        orderItem.isModifiersAvailable = !cartItem.hasNoModifiers();
        orderItem.name = cartItem.name;
        if (cartItem.weightable)
            orderItem.weight = weight;
        if (!TextUtils.isEmpty(cartItem.description)) orderItem.description = cartItem.description;
        orderItem.image = cartItem.image;
        orderItem.categoryName = cartItem.categoryName;
        orderItem.currency = cartItem.currency;

        o.orderItems = new ArrayList<>();
        o.orderItems.add(orderItem);

        Application.getComponent().getOrderModel().saveOrder(o);
    }

    /**
     * Takes one unit off the matching draft item, found by menuItemId, and saves the order with
     * saveLocalOrder. Example: quantity 2 becomes 1 and stays; quantity 1 becomes 0 and the item
     * is dropped. With no order, no match or a null quantity nothing is saved and no message is
     * shown.
     */
    public void removeFromOrder(MenuItem2 cartItem) {
        OrderDto order = Application.getComponent().getOrderModel().findRecentDraftOrder(storeId, true);
        if (order != null) {
            OrderItem orderItem = order.findItemByRemoteId(cartItem.menuItemId);
            if (orderItem != null && orderItem.quantity != null) {
                orderItem.quantity = orderItem.quantity - 1;
                if (orderItem.quantity <= 0)
                    order.orderItems.remove(orderItem);

                Application.getComponent().getOrderModel().saveLocalOrder(order);

                refreshCartButton();
                ViewAnimations.setAnimatedText(infoText, R.anim.slide_from_bottom, R.string.item_removed);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getIntent().getExtras();
        // The store is loaded asynchronously; store stays null until the callback runs, and scans
        // are ignored until then.
        storeId = bundle != null ? bundle.getString("extra_store_id", null) : null;
        // Without a store id only the error dialog appears; the scanner is still set up below.
        if (storeId != null) {
            Application.getComponent().getStoreRepository().fetchStore(storeId, true)
                    .subscribe(store -> {
                        this.store = store;
                        bindStoreTitle();
                    });
        } else {
            DialogFactory.createErrorDialog(context, getString(R.string.store_id_empty));
        }
        setContentView(R.layout.scanner_store);
        barcodeScanner = (DecoratedBarcodeView) findViewById(R.id.zxing_barcode_scanner);
        // Only these one-dimensional formats are decoded, so QR codes are ignored.
        List<BarcodeFormat> formats = Arrays.asList(
                BarcodeFormat.CODABAR, BarcodeFormat.CODE_128, BarcodeFormat.CODE_39,
                BarcodeFormat.ITF, BarcodeFormat.EAN_8, BarcodeFormat.EAN_13,
                BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.UPC_EAN_EXTENSION
        );
        barcodeScanner.getBarcodeView().setDecoderFactory(new DefaultDecoderFactory(formats));
        barcodeScanner.initializeFromIntent(getIntent());
        // Decoding results arrive only while the camera runs, which onResume starts and onPause
        // stops.
        barcodeScanner.decodeContinuous(barcodeCallback);
        barcodeScanner.setStatusText(null);
        // Continuous autofocus helps the camera read close-up barcodes.
        CameraSettings settings = barcodeScanner.getBarcodeView().getCameraSettings();
        settings.setAutoFocusEnabled(true);
        settings.setFocusMode(CameraSettings.FocusMode.CONTINUOUS);
        showCartButton = findViewById(R.id.show_cart);
        Button backButton = findViewById(R.id.back_button);
        Button cancelButton = findViewById(R.id.cancel_button);
        scrollContainer = findViewById(R.id.scroll_container);
        itemsLayout = findViewById(R.id.items_layout);
        actionPanel = findViewById(R.id.buttonPanel);
        infoText = findViewById(R.id.scanner_info);
        progressBar = findViewById(R.id.scanner_progress_bar);
        progressLayout = findViewById(R.id.progress_scanning_layout);

        // The back button is labelled with the menu label and simply finishes this screen, while
        // the cancel button, labelled back, opens the main screen through openMainClearTop.
        backButton.setText(getString(R.string.restaurantMenuLabel));
        cancelButton.setText(getString(R.string.back_button));
        showCartButton.setOnClickListener(view -> {
            ActivityLauncher.openOrder(ScanningBarcodeActivity.this, null, storeId);
        });
        backButton.setOnClickListener(view -> {
            finish();
        });
        cancelButton.setOnClickListener(view -> {
            ActivityLauncher.openMainClearTop(context);
        });

        // Only the first permission result is used, as a Single. A denial shows an error and a
        // message, but the rest of setup still runs. Errors are logged and shown.
        Application.getInstance().getApi()
                .checkPermissions(Manifest.permission.CAMERA)
                .observeOn(AndroidSchedulers.mainThread())
                .limit(1)
                .toSingle()
                .doOnSuccess(isPermissionGranted -> {
                    if (!isPermissionGranted) {
                        ApiHelper.showError(new Throwable(getString(R.string.camera_permission_is_not_granted)));
                        ViewAnimations.setAnimatedText(infoText, R.anim.slide_to_bottom,
                                R.string.camera_permission_is_not_granted);
                    }
                })
                .subscribe(
                        isPermissionGranted -> {
                        },
                        throwable -> {
                            AppLogger.logException(throwable);
                            ApiHelper.showError(throwable);
                        });

        refreshCartButton();
        ViewAnimations.setAnimatedText(infoText, R.anim.slide_to_bottom, R.string.scan_text_info);
    }

    @Override
    protected Fragment createStartFragment() {
        return null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The scanner view gets each key first; unhandled keys go to the default handling.
        return barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        barcodeScanner.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        barcodeScanner.resume();
        // The draft order may have changed while this screen was away, so the count and list are
        // refreshed.
        refreshCartButton();
        ViewAnimations.setAnimatedText(infoText, R.anim.slide_to_bottom, R.string.scan_text_info);
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }
}
