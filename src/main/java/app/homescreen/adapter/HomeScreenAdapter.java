/*
 * Renders the home screen as a paged list of server-sent containers, each drawn with the layout
 * that its numeric container type maps to in ItemType. A single ItemTypeBinder cell picks the
 * layout and view type, and HomeScreenViewHolder.bind decodes each container's JSON content into a
 * model and fills the matching views, often by nesting a horizontal RecyclerView with its own
 * adapter. The constructor's Bundle supplies the reference coordinates for store distances and the
 * main store id for menu links. The QR container stores the card number in preferences under
 * "card_id", and the points and small-QR containers read it back to draw a small barcode, so they
 * show it only after that key has been stored. Horizontal lists are centred and given snapping
 * after layout through centerFirstItem.
 */
package app.homescreen.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.DimenUtils;
import app.common.util.ActivityLauncher;
import app.common.util.DistanceFormatter;
import app.common.util.ImageLoader;
import app.common.util.Preferences;
import app.ui.adapter.OnItemSelectedListener;
import app.ui.cells.Cell;
import app.ui.cells.PagingCellAdapter;

import com.google.gson.reflect.TypeToken;
import com.mirotra.customer.core.auth.PosAccount;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.homescreen.network.model.CardInfo;
import com.mirotra.customer.core.homescreen.network.model.ContainerContent;
import com.mirotra.customer.core.homescreen.network.model.ContentCard;
import com.mirotra.customer.core.homescreen.network.model.HomeScreenContent;
import com.mirotra.customer.core.homescreen.network.model.ImageIdHolder;
import com.mirotra.customer.core.homescreen.network.model.ImageIdRef;
import com.mirotra.customer.core.homescreen.network.model.ImageRef;
import com.mirotra.customer.core.homescreen.network.model.ItemEntry;
import com.mirotra.customer.core.homescreen.network.model.ItemInfo;
import com.mirotra.customer.core.homescreen.network.model.LoyaltyPoints;
import com.mirotra.customer.core.homescreen.network.model.PromoCoupon;
import com.mirotra.customer.core.homescreen.network.model.StoreInfo;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class HomeScreenAdapter extends PagingCellAdapter<ContainerContent> {

    private static final String TAG = "HomeScreenAdapter";

    /**
     * ItemTypeBinder.matchesItem writes the view type it is asked about here, and getLayoutId and
     * getViewType read it back as an index into the adapter's items. Because the field is static,
     * one value is shared by every instance of this adapter.
     */
    public static int lastViewType = 0;

    public static int lastItemIndex = 0;

    /**
     * Read from PosAccount in the constructor and read again at the start of every bind, before
     * the null check, so the login container reflects the state at bind time.
     */
    private boolean loggedIn;

    /**
     * Activity handed to each LoginAdapter so that its row can open the auth screen.
     */
    private final FragmentActivity fragmentManager;

    /**
     * Source of "latitude" and "longitude" for store distances and of "main_store_id" for the menu
     * links; each value is read from the Bundle when it is used.
     */
    private final Bundle extras;

    public HomeScreenAdapter(OnItemSelectedListener listener, Bundle bundle, FragmentActivity fragmentManager) {
        super(DIFF_CALLBACK, listener);
        loggedIn = PosAccount.isLogged();
        this.extras = bundle;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Rows match by id, but contents count as unchanged only when both sides are the same object.
     * For example, two separately parsed containers with id 5 and equal fields are the same item
     * with different contents, so the row is rebound.
     */
    public static final DiffUtil.ItemCallback<ContainerContent> DIFF_CALLBACK = new DiffUtil.ItemCallback<ContainerContent>() {

        @Override
        public boolean areItemsTheSame(ContainerContent oldItem, ContainerContent newItem) {
            return Objects.equals(oldItem.getId(), newItem.getId());
        }

        @SuppressLint("DiffUtilEquals")
        @Override
        public boolean areContentsTheSame(ContainerContent oldItem, ContainerContent newItem) {
            return oldItem == newItem;
        }
    };

    @Override
    protected String getLogTag() {
        return TAG;
    }

    @Override
    protected List<Cell> createCells() {
        // One cell serves every container type; the layout it inflates is chosen per item through
        // getLayoutId and getViewType.
        return Collections.singletonList(new ItemTypeBinder(this));
    }

    /**
     * Accepts any ContainerContent and resolves the layout and view type through the ItemType
     * entry for the container type.
     */
    private class ItemTypeBinder extends Cell<ContainerContent, HomeScreenViewHolder> {
        HomeScreenAdapter adapter;

        public ItemTypeBinder(HomeScreenAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public boolean matchesItem(int viewType, Object item) {
            // Records viewType in the static lastViewType, which getLayoutId and getViewType then
            // use, so this call must come before theirs.
            lastViewType = viewType;
            return item instanceof ContainerContent;
        }

        @Override
        public int getLayoutId() {
            // Looks up the item at position lastViewType and maps its container type to a layout.
            // A missing item is treated as type 0, which no ItemType has, so the result is 0.
            ContainerContent containerContent = getItemAt(lastViewType);
            return ItemType.getResIdByContainerId(containerContent != null ? containerContent.getContainerType() : 0);
        }

        @Override
        public int getViewType() {
            // Returns the layout resource itself as the view type, so TYPE_POINTS and
            // TYPE_SMALL_QR, which share a layout, get the same value.
            ContainerContent containerContent = getItemAt(lastViewType);
            return ItemType.getResIdByContainerId(containerContent != null ? containerContent.getContainerType() : 0);
        }

        @Override
        public HomeScreenViewHolder createViewHolder(ViewGroup parent) {
            // Every layout gets the same holder class, which looks up all known view ids and keeps
            // null for any id the inflated layout lacks.
            return new HomeScreenViewHolder(inflateView(parent), adapter);
        }

        @Override
        public void bindViewHolder(HomeScreenViewHolder holder, ContainerContent item) {
            holder.bind(item);
        }
    }

    /**
     * Returns the straight-line distance in metres (Location.distanceTo) from the Bundle's
     * coordinates to location, or 0 when location is null. Bundle.getDouble yields 0.0 for a
     * missing key, so absent extras measure from latitude 0, longitude 0.
     */
    private float distanceFrom(Location location) {
        if (location == null) return 0f;
        final double lat = extras.getDouble("latitude");
        final double lon = extras.getDouble("longitude");
        // The empty provider name is enough here, because this Location only carries coordinates
        // for distanceTo.
        final Location prev = new Location("");
        prev.setLatitude(lat);
        prev.setLongitude(lon);
        return prev.distanceTo(location);
    }

    /**
     * One holder type serves all container layouts. Since findViewById returns null for ids the
     * inflated layout lacks, bind must only touch the views of the branch that matches the item's
     * container type.
     */
    private static class HomeScreenViewHolder extends RecyclerView.ViewHolder {

        final private TextView pointsQtyText;
        final private TextView pointsText;
        final private ImageView storesImage;
        final private TextView openedStoresText;
        final private TextView distanceText;
        final private TextView nearestStoreText;
        final private TextView ourAddressText;
        final private ImageView mainStoreImage;
        final private TextView mainStoreText;
        final private RelativeLayout categoriesLayout;
        final private RecyclerView categoriesView;
        final private RecyclerView newsView;
        final private RelativeLayout newsLayout;
        final private RecyclerView promoView;
        final private RelativeLayout promoLayout;
        final private RelativeLayout persPromoLayout;
        final private RecyclerView persPromoView;
        final private ImageView newItemImage;
        final private TextView newItemText;
        final private ImageView popItemImage;
        final private TextView popItemText;
        final private ImageView newImage;
        final private ImageView popImage;
        final private CardView newCardView;
        final private CardView popCardView;
        final private ImageView barcodeImage;
        final private ImageView smallBarcodeImage;
        final private CardView smallBarcodeView;
        final private LinearLayout barcodeLayout;
        final private CardView pointsLayout;
        final private LinearLayout loginLayout;
        final private RecyclerView loginView;
        /**
         * spanCount is the number of grid rows and columnCount the number of visible columns in
         * the categories grid. They start at one row of three and carry over between binds of this
         * holder.
         */
        private int spanCount = 1;
        private int columnCount = 3;
        private final OnItemSelectedListener listener;
        private final HomeScreenAdapter adapter;

        public HomeScreenViewHolder(View itemView, HomeScreenAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            // Row clicks are reported through the adapter's config listener; when it is null, bind
            // clears the click handler.
            this.listener = adapter.config;
            pointsQtyText = itemView.findViewById(R.id.text_points_qty);
            pointsText = itemView.findViewById(R.id.text_points);
            storesImage = itemView.findViewById(R.id.homescreen_stores_image);
            openedStoresText = itemView.findViewById(R.id.homescreen_opened_stores);
            distanceText = itemView.findViewById(R.id.homescreen_distance);
            nearestStoreText = itemView.findViewById(R.id.homescreen_nearest_store);
            ourAddressText = itemView.findViewById(R.id.homescreen_our_address);
            mainStoreImage = itemView.findViewById(R.id.homescreen_image_main_store);
            mainStoreText = itemView.findViewById(R.id.text_main_store);
            categoriesLayout = itemView.findViewById(R.id.categories_layout);
            categoriesView = itemView.findViewById(R.id.categories_view);
            newsView = itemView.findViewById(R.id.news_view);
            newsLayout = itemView.findViewById(R.id.homescreen_layout_news);
            promoView = itemView.findViewById(R.id.promo_view);
            promoLayout = itemView.findViewById(R.id.homescreen_layout_promo);
            persPromoLayout = itemView.findViewById(R.id.homescreen_layout_pers_promo);
            persPromoView = itemView.findViewById(R.id.pers_promo_view);
            newItemImage = itemView.findViewById(R.id.homescreen_new_item_image);
            newItemText = itemView.findViewById(R.id.homescreen_new_item_text);
            popItemImage = itemView.findViewById(R.id.homescreen_pop_item_image);
            popItemText = itemView.findViewById(R.id.homescreen_pop_item_text);
            newImage = itemView.findViewById(R.id.new_image);
            popImage = itemView.findViewById(R.id.pop_image);
            newCardView = itemView.findViewById(R.id.new_card_view_item);
            popCardView = itemView.findViewById(R.id.pop_card_view_item);
            barcodeImage = itemView.findViewById(R.id.homescreen_barcode);
            smallBarcodeImage = itemView.findViewById(R.id.homescreen_small_barcode);
            smallBarcodeView = itemView.findViewById(R.id.homescreen_small_barcode_view);
            barcodeLayout = itemView.findViewById(R.id.homescreen_barcode_layout);
            pointsLayout = itemView.findViewById(R.id.homescreen_point_layout);
            loginLayout = itemView.findViewById(R.id.homescreen_login_layout);
            loginView = itemView.findViewById(R.id.login_view);
        }

        public void bind(ContainerContent item) {
            // Refreshed before anything else so that the TYPE_LOGIN branch, which reads
            // adapter.loggedIn, sees the current login state.
            adapter.loggedIn = PosAccount.isLogged();
            if (item == null) {
                return;
            }
            // ItemType.getByContainerId returns the id itself for a known type and 0 otherwise, so
            // each comparison below amounts to containerType equal to that type's id. An unknown
            // type, or TYPE_SCAN_QR, which has no branch, gets only the click handler at the end.
            if (item.containerType != null) {
                if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_POINTS.getContainerId()) {
                    if (item.content != null) {
                        // Parses content.toString() rather than re-serialising through
                        // JsonUtils.toJson. The int cast truncates points, so 12.9 shows as 12.
                        LoyaltyPoints loyaltyPoints = JsonUtils.fromJson(item.content.toString(), LoyaltyPoints.class);
                        SharedPreferences prefs = Preferences.prefs();
                        pointsLayout.setVisibility(View.VISIBLE);
                        pointsQtyText.setText(String.valueOf((int) loyaltyPoints.points));
                        pointsText.setText(DimenUtils.getString(R.string.yours_points));
                        if (loyaltyPoints.showProfileQr) {
                            if (prefs.contains("card_id")) {
                                smallBarcodeView.setVisibility(View.VISIBLE);
                                String idString = prefs.getString("card_id", "");
                                smallBarcodeImage.setImageBitmap(DimenUtils.generateBarcode("ypos://c/" + idString));
                            } else {
                                smallBarcodeView.setVisibility(View.GONE);
                            }
                        } else {
                            smallBarcodeView.setVisibility(View.GONE);
                        }
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_PROMO.getContainerId()) {
                    if (item.content != null) {
                        // The content is turned back into JSON and re-parsed with a TypeToken to
                        // get a typed List<ItemInfo>; most branches below use the same round trip.
                        // A new layout manager and adapter are created on each bind, and the local
                        // adapter shadows the holder's field inside this block.
                        List<ItemInfo> list = (List<ItemInfo>) JsonUtils.fromJson(JsonUtils.toJson(item.content), new TypeToken<List<ItemInfo>>() {}.getType());
                        LinearLayoutManager layoutManager = new LinearLayoutManager(promoLayout.getContext(), RecyclerView.HORIZONTAL, false);
                        PromoAdapter adapter = new PromoAdapter(list);
                        promoView.setLayoutManager(layoutManager);
                        promoView.setAdapter(adapter);
                        // Centring waits for layout through post; 500 px is the fallback shift
                        // used when the list has no measured width or no first child yet.
                        promoView.post(() -> centerFirstItem(promoView, 500));
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_PERSONAL_PROMO.getContainerId()) {
                    if (item.content != null) {
                        // Follows the promo pattern, with PromoCoupon items and
                        // PersonalPromoAdapter.
                        List<PromoCoupon> list = (List<PromoCoupon>) JsonUtils.fromJson(JsonUtils.toJson(item.content), new TypeToken<List<PromoCoupon>>() {}.getType());
                        LinearLayoutManager layoutManager = new LinearLayoutManager(persPromoLayout.getContext(), RecyclerView.HORIZONTAL, false);
                        PersonalPromoAdapter adapter = new PersonalPromoAdapter(list);
                        persPromoView.setLayoutManager(layoutManager);
                        persPromoView.setAdapter(adapter);
                        persPromoView.post(() -> centerFirstItem(persPromoView, 500));
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_STORES.getContainerId()) {
                    if (item.content != null) {
                        // openedStores is truncated to int for the "opened now" format string. The
                        // store's coordinates become a Location, and its distance from the Bundle
                        // point decides the distance label.
                        StoreInfo storeInfo = JsonUtils.fromJson(JsonUtils.toJson(item.content), StoreInfo.class);
                        nearestStoreText.setText(R.string.nearest_store);
                        ourAddressText.setText(R.string.our_address);
                        openedStoresText.setText(String.format(DimenUtils.getString(R.string.opened_now), (int) storeInfo.openedStores));
                        Location location = new Location("");
                        location.setLatitude(storeInfo.latitude);
                        location.setLongitude(storeInfo.longitude);
                        float distance = adapter.distanceFrom(location);
                        // A distance of 100000 m (100 km) or more hides the label; a shorter one,
                        // say 2350 m, is passed as 2350f to DistanceFormatter with the item's
                        // context.
                        if (distance < 100000) {
                            distanceText.setText(DistanceFormatter.formatDistance(distance, itemView.getContext()));
                        } else {
                            distanceText.setVisibility(View.GONE);
                        }
                        // Without an image reference, the view gets the light grey colour resource
                        // through Picasso instead.
                        if (storeInfo.image != null) {
                            ImageLoader.loadCroppedNoDensity(storeInfo.image.imageId, 300, true).into(storesImage);
                        } else {
                            ImageLoader.getPicasso()
                                    .load(R.color.grey_light)
                                    .into(storesImage);
                        }
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_NEWS.getContainerId()) {
                    if (item.content != null) {
                        // News cards follow the promo pattern: a typed list, a horizontal manager,
                        // NewsAdapter, and centring after layout.
                        List<ContentCard> list = (List<ContentCard>) JsonUtils.fromJson(JsonUtils.toJson(item.content), new TypeToken<List<ContentCard>>() {}.getType());
                        LinearLayoutManager layoutManager = new LinearLayoutManager(newsLayout.getContext(), RecyclerView.HORIZONTAL, false);
                        NewsAdapter adapter = new NewsAdapter(list);
                        newsView.setLayoutManager(layoutManager);
                        newsView.setAdapter(adapter);
                        newsView.post(() -> centerFirstItem(newsView, 500));
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_NEW_ITEM.getContainerId()) {
                    if (item.content != null) {
                        // The image is requested only when both the parsed reference and its
                        // imageId are non-null, with size argument 100; the banner branches use
                        // 300.
                        ImageIdRef imageIdRef = JsonUtils.fromJson(JsonUtils.toJson(item.content), ImageIdRef.class);
                        newItemText.setText(R.string.new_products);
                        if (imageIdRef != null) {
                            if (imageIdRef.imageId != null) {
                                ImageLoader.loadCroppedNoDensity(imageIdRef.imageId, 100, true).into(newItemImage);
                            }
                        }
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_POPULAR_ITEMS.getContainerId()) {
                    if (item.content != null) {
                        // Same steps as the new-item branch, using ImageIdHolder and the
                        // popular-item views.
                        ImageIdHolder imageIdHolder = JsonUtils.fromJson(JsonUtils.toJson(item.content), ImageIdHolder.class);
                        popItemText.setText(R.string.popular_products);
                        if (imageIdHolder != null) {
                            if (imageIdHolder.imageId != null) {
                                ImageLoader.loadCroppedNoDensity(imageIdHolder.imageId, 100, true).into(popItemImage);
                            }
                        }
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_NEW_AND_POP_ITEMS.getContainerId()) {
                    if (item.content != null) {
                        Type type = new TypeToken<Map<Integer, String>>() {}.getType();
                        // The content is a map keyed by container id, 6 for new and 7 for popular,
                        // whose values are themselves JSON strings. Each value is parsed a second
                        // time into its image model, and the two images load only when both
                        // strings are non-empty.
                        Map<Integer, String> map = (Map<Integer, String>) JsonUtils.fromJson(JsonUtils.toJson(item.content), type);
                        String imageIdRefNew = map.get(ItemType.TYPE_NEW_ITEM.getContainerId());
                        String imageIdHolderPop = map.get(ItemType.TYPE_POPULAR_ITEMS.getContainerId());
                        if (!TextUtils.isEmpty(imageIdHolderPop) && !TextUtils.isEmpty(imageIdRefNew)) {
                            ImageIdRef imageIdRef = JsonUtils.fromJson(imageIdRefNew, ImageIdRef.class);
                            ImageIdHolder imageIdHolder = JsonUtils.fromJson(imageIdHolderPop, ImageIdHolder.class);
                            {
                                ImageLoader.loadCroppedNoDensity(imageIdRef.imageId, 300, true).into(newImage);
                                ImageLoader.loadCroppedNoDensity(imageIdHolder.imageId, 300, true).into(popImage);
                            }
                        }
                        // Both card click handlers are set even when the images were skipped. Each
                        // opens the store menu for the Bundle's "main_store_id" with the flag
                        // "is_popular" or "is_new_item". Here adapter is the holder's field, since
                        // no local shadows it in this branch.
                        popCardView.setOnClickListener(v -> {
                            Bundle b = adapter.extras;
                            String remoteMainStoreId = b.getString("main_store_id");
                            ActivityLauncher.openStoreMenuFromContext(v.getContext(), remoteMainStoreId, "is_popular");
                        });
                        newCardView.setOnClickListener(v -> {
                            Bundle b = adapter.extras;
                            String remoteMainStoreId = b.getString("main_store_id");
                            ActivityLauncher.openStoreMenuFromContext(v.getContext(), remoteMainStoreId, "is_new_item");
                        });
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_CATEGORIES.getContainerId()) {
                    if (item.content != null) {
                        HomeScreenContent content = JsonUtils.fromJson(JsonUtils.toJson(item.content), HomeScreenContent.class);
                        // The fractional part of itemsPerRow is dropped by the cast. Only 3, 6, 8
                        // and 12 set the grid shape. Any other value keeps spanCount and
                        // columnCount from an earlier bind of this holder, or on a fresh holder
                        // one row of 3.
                        int itemsPerRow = (int) content.itemsPerRow;
                        // The loop copies content.items in order into a new list, so index i takes
                        // element i.
                        int size = content.items.size();
                        int sourceIndex = 0;
                        List<ItemEntry> items = new ArrayList<>();
                        for (int i = 0; i < size; i++) {
                            if (content.items != null) {
                                items.add(i, content.items.get(sourceIndex));
                            }
                            sourceIndex++;
                        }
                        WindowManager wm = (WindowManager) categoriesLayout.getContext().getSystemService(Context.WINDOW_SERVICE);
                        DisplayMetrics metrics = new DisplayMetrics();
                        wm.getDefaultDisplay().getMetrics(metrics);
                        if (itemsPerRow == 3) {
                            spanCount = 1;
                            columnCount = 3;
                        } else if (itemsPerRow == 6) {
                            spanCount = 2;
                            columnCount = 3;
                        } else if (itemsPerRow == 8) {
                            spanCount = 2;
                            columnCount = 4;
                        } else if (itemsPerRow == 12) {
                            spanCount = 3;
                            columnCount = 4;
                        }
                        // Width of each category cell in pixels. On a 1080 px screen, columnCount
                        // 3 gives (1080 − 3·48) / 3 = 312, and columnCount 4 gives (1080 − 192) /
                        // 4 = 222.
                        int width = (metrics.widthPixels - columnCount * 48) / columnCount;
                        final Bundle b = adapter.extras;
                        final String remoteMainStoreId = b.getString("main_store_id");
                        // In a horizontal grid the span count is the number of rows, so items fill
                        // spanCount rows and scroll sideways.
                        GridLayoutManager layoutManager = new GridLayoutManager(categoriesLayout.getContext(), spanCount, RecyclerView.HORIZONTAL, false);
                        CategoriesAdapter categoriesAdapter = new CategoriesAdapter(items, width, remoteMainStoreId);
                        categoriesView.setLayoutManager(layoutManager);
                        categoriesView.setAdapter(categoriesAdapter);
                        // The layout height is one cell width per row plus 32 px per row; with
                        // width 312 and spanCount 2 that is 624 + 64 = 688 px.
                        categoriesLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width * spanCount + spanCount * 32));
                        // Only the three-column shapes are centred, with width as the fallback
                        // shift.
                        if (itemsPerRow == 3 || itemsPerRow == 6) {
                            categoriesView.post(() -> centerFirstItem(categoriesView, width));
                        }
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_MAIN_STORE.getContainerId()) {
                    if (item.content != null) {
                        ImageRef imageRef = JsonUtils.fromJson(JsonUtils.toJson(item.content), ImageRef.class);
                        mainStoreText.setText(R.string.homescreen_menu);
                        if (imageRef != null) {
                            if (imageRef.imageId != null) {
                                ImageLoader.loadCroppedNoDensity(imageRef.imageId, 300, true).into(mainStoreImage);
                            }
                        }
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_QR.getContainerId()) {
                    if (item.content != null) {
                        // CardInfo.size chooses the case. Size 2 with a card number draws the
                        // large barcode and stores the number under "card_id" for the points and
                        // small-QR branches. Size 2 without a number, or size 1, hides the
                        // barcode. Any other size leaves the views as they were.
                        CardInfo cardInfo = JsonUtils.fromJson(item.content.toString(), CardInfo.class);
                        if (cardInfo.size == 2) {
                            if (cardInfo.cardNo != null) {
                                barcodeImage.setImageBitmap(DimenUtils.generateBarcode("ypos://c/" + cardInfo.cardNo));
                                Preferences.putString("card_id", cardInfo.cardNo);
                            } else {
                                barcodeLayout.setVisibility(View.GONE);
                                barcodeImage.setVisibility(View.GONE);
                            }
                        } else if (cardInfo.size == 1) {
                            barcodeLayout.setVisibility(View.GONE);
                            barcodeImage.setVisibility(View.GONE);
                        }
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_LOGIN.getContainerId()) {
                    // When logged out, a new one-row login list is attached on every bind; when
                    // logged in, the list is hidden.
                    if (!adapter.loggedIn) {
                        loginView.setVisibility(View.VISIBLE);
                        adapter.setupLoginList(loginLayout.getContext(), loginView);
                    } else {
                        loginView.setVisibility(View.GONE);
                    }
                } else if (ItemType.getByContainerId(item.containerType) == ItemType.TYPE_SMALL_QR.getContainerId()) {
                    SharedPreferences prefs = Preferences.prefs();
                    // Uses the points layout but hides the points card, leaving only the small
                    // barcode built from the stored "card_id".
                    pointsLayout.setVisibility(View.GONE);
                    if (prefs.contains("card_id")) {
                        smallBarcodeView.setVisibility(View.VISIBLE);
                        String idString = prefs.getString("card_id", "");
                        smallBarcodeImage.setImageBitmap(DimenUtils.generateBarcode("ypos://c/" + idString));
                    } else {
                        smallBarcodeView.setVisibility(View.GONE);
                    }
                }
            }
            // Runs after every branch, including unknown types. The position is read at click time
            // through getAbsoluteAdapterPosition rather than captured at bind, and clearing on
            // null drops a handler left from an earlier bind of this holder.
            if (listener != null) {
                itemView.setOnClickListener(v -> listener.onItemSelected(getAbsoluteAdapterPosition()));
            } else {
                itemView.setOnClickListener(null);
            }
        }
    }

    /**
     * Fills recyclerView with a vertical list backed by a new LoginAdapter that is tied to the
     * adapter's activity.
     */
    private void setupLoginList(Context context, RecyclerView recyclerView) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);
        LoginAdapter loginAdapter = new LoginAdapter(fragmentManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(loginAdapter);
    }

    // Shifts the list so the first child sits in the middle, then attaches snapping once.
    private static void centerFirstItem(RecyclerView recyclerView, int widthElement) {
        // attachToRecyclerView installs an OnFlingListener, and LinearSnapHelper throws if one is
        // already set. This check therefore limits the shift and the snapping to the first call
        // for a given RecyclerView, so later rebinds do not shift the list again.
        if (recyclerView.getOnFlingListener() == null) {
            int offset = widthElement;
            int totalWidth = recyclerView.getWidth();
            if (totalWidth != 0 && recyclerView.getChildAt(0) != null) {
                int elementWidth = recyclerView.getChildAt(0).getWidth();
                if (elementWidth != 0) {
                    // For example, a 1080 px wide list with a 312 px first child gives (1080 −
                    // 312) / 2 = 384.
                    offset = (totalWidth - elementWidth) / 2;
                }
            }
            recyclerView.scrollBy(-offset, 0);
            LinearSnapHelper snapHelper = new LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
    }

    /**
     * Maps server container ids to layouts: ids 1 to 11 for regular containers, and 100011 to
     * 100013 for login, the combined new-and-popular row and the small QR, which reuses the
     * TYPE_POINTS layout.
     */
    public enum ItemType {

        TYPE_POINTS(1, R.layout.home_screen_points_li),
        TYPE_PROMO(2, R.layout.home_screen_promo),
        TYPE_PERSONAL_PROMO(3, R.layout.home_screen_pers_promo),
        TYPE_STORES(4, R.layout.home_screen_stores_li),
        TYPE_NEWS(5, R.layout.home_screen_news),
        TYPE_NEW_ITEM(6, R.layout.home_sreen_new_items),
        TYPE_POPULAR_ITEMS(7, R.layout.home_sreen_pop_items),
        TYPE_CATEGORIES(8, R.layout.home_screen_categories_li),
        TYPE_MAIN_STORE(9, R.layout.home_screen_mainstore_li),
        TYPE_QR(10, R.layout.home_screen_qr_li),
        TYPE_SCAN_QR(11, R.layout.home_screen_scan_qr_li),
        TYPE_LOGIN(100011, R.layout.home_screen_login),
        TYPE_NEW_AND_POP_ITEMS(100012, R.layout.home_sreen_new_and_pop_items),
        TYPE_SMALL_QR(100013, R.layout.home_screen_points_li);

        public int containerId;
        public int resId;

        ItemType(int containerId, int resId) {
            this.containerId = containerId;
            this.resId = resId;
        }

        /**
         * Returns the id unchanged when some constant has it and 0 otherwise; bind compares this
         * result with each type's id.
         */
        public static int getByContainerId(int id) {
            for (ItemType itemType : ItemType.values()) {
                if (itemType.containerId == id) {
                    return itemType.containerId;
                }
            }
            return 0;
        }

        /**
         * Layout for a container id, or 0 when no constant has that id, as for a null item in
         * ItemTypeBinder.
         */
        public static int getResIdByContainerId(int id) {
            for (ItemType itemType : ItemType.values()) {
                if (itemType.containerId == id) {
                    return itemType.resId;
                }
            }
            return 0;
        }

        public final int getContainerId() {
            return containerId;
        }
    }
}
