/*
 * Shows one menu item in a bottom sheet, including images, weight, allergens, attributes, tags,
 * description and price, and for configurable items a tree of modifier selectors; the choice is
 * then sent to the menu presenter or to the parent fragment. Arguments arrive as JSON in the
 * bundle and are decoded in onCreate. onViewCreated binds the views and asks ModifierTree to build
 * sections, which flow through addModifierSection into buildModifierViews. Each modifier change
 * runs the entry's onChanged action, which rebinds sibling views, rechecks limits and reprices
 * through updatePrices, all reading the shared selectedModifiers and modifierTree. A null
 * orderItem means a new item, and a non-null one means editing an order line: its selections are
 * preloaded and the weight input stays hidden.
 */
package app.fragments;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.analytics.Analytics;
import app.common.utils.ApiLocator;
import app.common.helpers.CollectionUtils;
import app.common.helpers.DimenUtils;
import app.common.util.AppSettings;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.cart.adapter.PictureAdapter;
import app.menu.model.CartItem;
import app.menu.model.MenuItem2;
import app.menu.model.ModifierViewGroupKey;
import app.menu.model.PriceInfo;
import app.menu.model.PriceTotals;
import app.model.Currency2;
import app.store.menu.StoreMenuComponent;
import app.store.menu.presenter.StoreMenuPresenter;
import app.store.status.ModifierTree;

import com.google.android.flexbox.FlexboxLayout;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.common.misc.NutritionViewBinder;
import com.mirotra.customer.core.common.network.Allergen;
import com.mirotra.customer.core.common.network.misc.JsonUtils;
import com.mirotra.customer.core.common.views.CircleView;
import com.mirotra.customer.core.common.views.LayoutFactory;
import com.mirotra.customer.core.order.network.dto.OrderItem;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.MenuItem3;
import com.mirotra.customer.core.store.network.model.Modifier;
import com.mirotra.customer.core.store.network.model.ModifierGroup;
import com.mirotra.customer.core.store.network.model.StoreDetails;
import com.mirotra.customer.core.store.network.model.StoreTag;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.functions.Action0;

/**
 * Create instances through newInstance so onCreate finds the "menuItem", "store_dto" and
 * "order_item" bundle keys.
 */
public class MenuItemFragment extends BottomSheetDialogFragment {

    public static final String TAG = "MenuItemFragment";

    /**
     * Pixel threshold checked in the show listener against how much taller the item body is than
     * the scroll area; below it DismissSheetCallback is registered.
     */
    private final int collapsedHeight = 300;
    /**
     * Height of the scroll block, measured after the dialog shows; scrollViewIntoView subtracts
     * it, and it is 0 until that measurement runs.
     */
    private int scrollHeight;

    private MenuItem2 menuItem;
    private OrderItem orderItem;
    /**
     * Holds the unit-of-measure abbreviation for weightable items and null otherwise; it is passed
     * as the suffix argument to every formatPriceWithOptions call.
     */
    private String currencyAbbreviation;
    /**
     * Weight multiplier last set by updatePrices: the parsed measure text, the order item's
     * weight, or one on the first pass. onAddClicked passes it to addToCart for weightable items.
     */
    private BigDecimal quantity;
    /**
     * Copied from the store tenant in onCreate; stays null when the store JSON, its tenant or the
     * tenant currency is missing.
     */
    private Currency2 currency;
    /**
     * Top-level modifier entries, appended section by section in addModifierSection; they feed the
     * price totals, required-count checks, single-choice resets and the JSON and text sent with
     * the chosen item.
     */
    private final List<CartItem> selectedModifiers = new ArrayList<>();
    /**
     * Built only when the item has modifiers and modifiers are enabled, and null otherwise;
     * canIncrement and checkRequiredModifiers read its usage counts.
     */
    private ModifierTree modifierTree;

    private BottomSheetBehavior<FrameLayout> bottomSheetBehavior;

    private TextView placeholderText;
    private TextView priceText;
    private TextView priceWithPromoText;
    private Button addButton;
    private LinearLayout quantityBlock;
    private EditText measureAmount;
    private TextView countText;
    private TextView measureWarning;
    private NestedScrollView scrollBlock;
    private LinearLayout itemBody;



    private StoreDetails storeDto;

    private ViewPager imagePager;

    public MenuItemFragment() {
        super();
    }

    /**
     * The menu item must already be JSON of an AddToCartEvent, because onCreate reads it back as
     * that type. A null orderItem is written by Gson as JSON null and reads back as null.
     */
    public static MenuItemFragment newInstance(String menuItemJson, StoreDetails store, OrderItem orderItem) {
        MenuItemFragment fragment = new MenuItemFragment();
        Bundle args = new Bundle();
        args.putString("menuItem", menuItemJson);
        args.putString("store_dto", JsonUtils.getGson().toJson(store));
        args.putString("order_item", JsonUtils.getGson().toJson(orderItem));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments menuItem stays null, so onViewCreated only wires the buttons and hides
        // the tag row.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            String orderItemJson = bundle.getString("order_item");
            String menuItemJson = bundle.getString("menuItem");
            String storeJson = bundle.getString("store_dto");
            // A missing or empty menu item string leaves menuItem null rather than failing; a
            // parsed event is wrapped in MenuItem2.
            if (!TextUtils.isEmpty(menuItemJson)) {
                AddToCartEvent addToCartEvent = JsonUtils.getGson().fromJson(menuItemJson, AddToCartEvent.class);
                if (addToCartEvent != null) {
                    this.menuItem = new MenuItem2(addToCartEvent);
                }
            }
            // Gson returns null for a null or "null" string, and a null orderItem marks the sheet
            // as adding a new item.
            this.orderItem = JsonUtils.getGson().fromJson(orderItemJson, OrderItem.class);
            if (!TextUtils.isEmpty(storeJson)) {
                this.storeDto = JsonUtils.getGson().fromJson(storeJson, StoreDetails.class);
                if (this.storeDto != null) {
                    if (this.storeDto.tenant != null) {
                        if (this.storeDto.tenant.currency != null) {
                            this.currency = this.storeDto.tenant.currency;
                        }
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Sheet behaviour is configured in the show listener by looking up the dialog's
        // design_bottom_sheet container; nothing is configured if it is not found.
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        dialog.setOnShowListener(dialogInterface -> {
            BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
            FrameLayout bottomSheet = (FrameLayout) d.findViewById(R.id.design_bottom_sheet);
            if (bottomSheet != null) {
                bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                // Peek height is the full screen height, so the collapsed state set just above
                // shows the sheet at full height rather than partly.
                bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
                // Two nested posts: the first records scrollHeight once the scroll block has been
                // laid out, the second then measures the item body. scrollViewIntoView depends on
                // the value recorded here.
                scrollBlock.post(
                        () -> {
                            scrollHeight = scrollBlock.getHeight();
                            itemBody.post(() -> {
                                int height = itemBody.getHeight();
                                DismissSheetCallback callback = new DismissSheetCallback(this);
                                // Example: a 1400 px body in a 1200 px scroll area gives 200,
                                // under 300, so the callback is added; a 2000 px body gives 800
                                // and no callback.
                                if (bottomSheetBehavior != null && height - scrollHeight < collapsedHeight) {
                                    bottomSheetBehavior.addBottomSheetCallback(callback);
                                }
                            });
                        }
                );
            }
        });
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.restaurant_f_menu_item, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);

        Analytics.logScreen("mirotra.customer.menuItem.details");

        TextView name = (TextView) view.findViewById(R.id.itemName);
        TextView weight = (TextView) view.findViewById(R.id.item_weight);
        LinearLayout weightAllergensBlock = (LinearLayout) view.findViewById(R.id.weight_allergens_attr_block);
        FlexboxLayout allergensAndAttributesBlock = (FlexboxLayout) view.findViewById(R.id.allergens_and_attr_block);

        placeholderText = (TextView) view.findViewById(R.id.item_placeholderText);
        priceText = (TextView) view.findViewById(R.id.item_price);
        priceWithPromoText = (TextView) view.findViewById(R.id.item_priceWithPromo);
        TextView description = (TextView) view.findViewById(R.id.item_description);
        View pointsApplyable = view.findViewById(R.id.item_points_applyable);

        addButton = (Button) view.findViewById(R.id.add_button);
        // The add button and the separate add-to-cart button both route to onAddClicked.
        addButton.setOnClickListener(v -> onAddClicked());
        // Ordering is offered only for a known store that allows it; onCountChanged can change
        // this visibility later.
        addButton.setVisibility(storeDto != null && storeDto.isOrderingAllowed() ? View.VISIBLE : View.GONE);
        quantityBlock = (LinearLayout) view.findViewById(R.id.quantityBlock);
        LinearLayout modifiersBlock = (LinearLayout) view.findViewById(R.id.modifiers_block);
        LinearLayout measureBlock = (LinearLayout) view.findViewById(R.id.modifier_measure_block);
        measureAmount = (EditText) view.findViewById(R.id.measureAmount);

        scrollBlock = (NestedScrollView) view.findViewById(R.id.scroll_block);
        itemBody = (LinearLayout) view.findViewById(R.id.item_body);
        countText = (TextView) view.findViewById(R.id.menuItemCount);
        measureWarning = (TextView) view.findViewById(R.id.measure_warning);
        AppCompatButton removeButton = (AppCompatButton) view.findViewById(R.id.menuItemRemove);
        ImageView bestSeller = (ImageView) view.findViewById(R.id.attributes_hit);
        ImageView newTag = (ImageView) view.findViewById(R.id.attributes_new);

        imagePager = view.findViewById(R.id.viewpager);
        ImageView info = view.findViewById(R.id.nutrition_info);
        FlexboxLayout tagsLayout = view.findViewById(R.id.tags_layout);

        // Removal goes through the host activity's presenter; nothing happens when the activity is
        // not a StoreMenuComponent.
        removeButton.setOnClickListener(v -> {
            StoreMenuPresenter presenter = getListener();
            if (presenter != null) {
                presenter.removeFromCart(menuItem);
            }
        });
        AppCompatButton addToCartButton = (AppCompatButton) view.findViewById(R.id.menuItemAdd);


        addToCartButton.setOnClickListener(v -> onAddClicked());

        // Both badges start hidden, and the attribute loop below turns them on only for NEW and
        // POPULAR attributes.
        bestSeller.setVisibility(View.GONE);

        newTag.setVisibility(View.GONE);

        if (menuItem != null) {
            // The pager is filled only when the primary image has an id. A non-empty images list
            // replaces that single id, otherwise the primary image is the only page. Without an id
            // the placeholder letter stays visible.
            if (menuItem.image != null && menuItem.image.imageId != null) {
                List<String> imageIds = new ArrayList<>();
                if (menuItem.images != null && menuItem.images.size() > 0) {
                    for (int i = 0; i < menuItem.images.size(); i++) {
                        imageIds.add(menuItem.images.get(i).imageId);
                    }
                } else {
                    imageIds.add(menuItem.image.imageId);
                }
                // The placeholder letter is hidden whenever there is an image to show.
                placeholderText.setVisibility(View.GONE);
                PictureAdapter adapter = new PictureAdapter(imageIds);
                imagePager.setAdapter(adapter);

            }

            name.setText(menuItem.getDisplayName(requireContext()));

            // The weight, allergen and attribute row and the nutrition icon are hidden only when
            // all three are empty; compareTo treats 0 and 0.000 alike as an empty weight.
            if ((menuItem.netWeight == null || menuItem.netWeight.compareTo(BigDecimal.ZERO) == 0) // empty weight
                    && CollectionUtils.isEmpty(menuItem.allergens) //empty allergens
                    && menuItem.hasNoAttributes() // empty attributes
            ) {
                weightAllergensBlock.setVisibility(View.GONE);
                info.setVisibility(View.GONE);
            } else {
                weightAllergensBlock.setVisibility(View.VISIBLE);
                String weightText = FormatUtils.formatWeight(requireContext(), menuItem.netWeight, menuItem.uom);
                // An empty formatted weight hides only the weight label, so allergens and
                // attributes can still show.
                if (!weightText.equals("")) {
                    weight.setText(weightText);
                } else {
                    weight.setVisibility(View.GONE);
                }

                allergensAndAttributesBlock.setVisibility(CollectionUtils.isEmpty(menuItem.allergens) && menuItem.hasNoAttributes() ? View.GONE : View.VISIBLE);
                if (!CollectionUtils.isEmpty(menuItem.allergens)) {
                    // Old icons are cleared only when allergens exist, and attribute icons are
                    // then appended after them in the same flex row. Icons are 32 dp square with 4
                    // px side padding, and tooltips are set only on API 26 and later.
                    allergensAndAttributesBlock.removeAllViews();
                    for (Allergen item : menuItem.allergens) {
                        ImageView allergenImage = new ImageView(requireContext());
                        allergenImage.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dpToPx(32.0F), DimenUtils.dpToPx(32.0F)));
                        allergenImage.setPadding(4, 0, 4, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            allergenImage.setTooltipText(item.tooltip);
                        }
                        allergenImage.setImageResource(item.drawableRes);
                        allergensAndAttributesBlock.addView(allergenImage);
                    }
                }
                if (!menuItem.hasNoAttributes()) {
                    for (MenuItem2.MenuItemAttribute menuItemAttribute : menuItem.getAttributes()) {
                        // Attributes are matched by type bit setting: NEW and POPULAR switch on
                        // the fixed badges, and every other attribute becomes an extra icon in the
                        // flex row.
                        if (menuItemAttribute.getTypeBitSettings() == MenuItem2.MenuItemAttribute.NEW.getTypeBitSettings()) {
                            newTag.setVisibility(View.VISIBLE);
                        } else if (menuItemAttribute.getTypeBitSettings() == MenuItem2.MenuItemAttribute.POPULAR.getTypeBitSettings()) {
                            bestSeller.setVisibility(View.VISIBLE);
                        } else {
                            ImageView attributeImage = new ImageView(requireContext());
                            attributeImage.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dpToPx(32.0F), DimenUtils.dpToPx(32.0F)));
                            attributeImage.setPadding(4, 0, 4, 0);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                attributeImage.setTooltipText(menuItemAttribute.getTooltip());
                            }
                            attributeImage.setImageResource(menuItemAttribute.getDrawableRes());
                            allergensAndAttributesBlock.addView(attributeImage);
                        }
                    }
                }


            }
            // Because && binds tighter than ||, the icon shows when the item has nutrition info,
            // or when it has a non-zero weight together with extended nutrition. This can re-show
            // an icon hidden in the empty-row branch above.
            if (menuItem.netWeight != null && menuItem.netWeight.compareTo(BigDecimal.ZERO) != 0 &&
                    menuItem.hasExtendedNutrition() || menuItem.hasNutritionInfo()) {
                info.setVisibility(View.VISIBLE);
                info.setOnClickListener(v -> showNutritionInfo(v));
            } else {
                info.setVisibility(View.GONE);
            }
            // The weight input appears only with modifiers enabled, a weightable item and no order
            // item; the warning appears only after isMeasureValid fails.
            measureBlock.setVisibility(View.GONE);
            measureWarning.setVisibility(View.GONE);
            if (AppSettings.isModifiersEnabled()) {
                if (menuItem.weightable) {
                    // When an order line is edited, its stored weight is used and the input stays
                    // hidden.
                    measureBlock.setVisibility(orderItem == null ? View.VISIBLE : View.GONE);
                    if (menuItem.weightable && orderItem == null) {
                        // Without a unit, a single space fills both slots of the hint.
                        String measurementTitle = menuItem.uom != null ? getString(menuItem.uom.measurmentRes) : " ";
                        String measureAbbreviation = menuItem.uom != null ? getString(menuItem.uom.abbreviationRes) : " ";
                        measureAmount.setHint(getString(R.string.measurement_title_holder, measurementTitle, measureAbbreviation));
                        measureAmount.addTextChangedListener(new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                // do nothing
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                // do nothing
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Every edit reprices from the current selections with initial
                                // false. That path parses the typed amount when isMeasureValid
                                // passes and uses one otherwise, and the check also toggles the
                                // warning while the user types.
                                updatePrices(menuItem, ModifierTree.computeTotals(selectedModifiers, menuItem.awardsInfo), false);
                            }
                        });
                    }
                }
            }

            if (!menuItem.hasNoModifiers() && AppSettings.isModifiersEnabled()) {
                // Sorted in descending sortOrder because q2 is compared with q1, so orders 1, 3, 2
                // become 3, 2, 1. This runs before the tree and the usage registration read the
                // list.
                Collections.sort(menuItem.relatedModifiers, (q1, q2) -> q2.sortOrder.compareTo(q1.sortOrder));
                modifierTree = new ModifierTree(menuItem.relatedModifiers, menuItem.modifierGroups, menuItem.awardsInfo);

                // Each stored common modifier is matched by case-insensitive id against every
                // group's children. A match sets the modifier's selected count and adds that
                // quantity to its group. The break leaves only the current group's loop, so later
                // groups are still searched for the same id.
                if (orderItem != null) {
                    if (!CollectionUtils.isEmpty(orderItem.commonModifiers)) {
                        for (com.mirotra.customer.core.order.network.dto.Modifier itemModifier : orderItem.commonModifiers) {
                            for (ModifierGroup mg : menuItem.modifierGroups) {
                                for (Modifier m : mg.children) {
                                    if (m.id.equalsIgnoreCase(itemModifier.modifierId)) {
                                        m.selectedCount = itemModifier.quantity;
                                        mg.quantity = mg.quantity + itemModifier.quantity;
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    // If the tree cannot replay the order item under the root key, a fresh tree
                    // replaces it; the counts already written into the groups above are kept.
                    boolean correctState = modifierTree.applySelectionsAndCounts(orderItem, modifierTree.latestKeyByName("rootKey"));

                    if (!correctState) {
                        modifierTree = new ModifierTree(menuItem.relatedModifiers, menuItem.modifierGroups, menuItem.awardsInfo);
                    }
                }
                // Usage is registered after any rebuild, so the tree kept in use holds the counts.
                registerModifiers(menuItem.relatedModifiers);

                modifiersBlock.setVisibility(View.VISIBLE);
                // Cleared before the builders run, because each built section appends its entries
                // here through addModifierSection.
                selectedModifiers.clear();
                LayoutInflater inflater = getLayoutInflater();

                if (!CollectionUtils.isEmpty(menuItem.relatedModifiers)) {
                    // Both builders pass each section's entries to addModifierSection, so related
                    // items are laid out before group modifiers.
                    ModifierTree.buildItemGroups(menuItem.relatedModifiers, orderItem, items -> addModifierSection(modifiersBlock, inflater, items));
                }
                if (!CollectionUtils.isEmpty(menuItem.modifierGroups)) {
                    ModifierTree.buildModifierGroups(menuItem.modifierGroups, orderItem, items -> addModifierSection(modifiersBlock, inflater, items));
                }
            } else {
                modifiersBlock.setVisibility(View.GONE);
            }
            placeholderText.setText(menuItem.name.substring(0, 1));

            String uomAbbreviation = null;
            if (menuItem.weightable && menuItem.uom != null) {
                uomAbbreviation = getString(menuItem.uom.abbreviationRes);
            }
            // Only weightable items with a unit get an abbreviation; all other items pass null to
            // the price formatter.
            currencyAbbreviation = uomAbbreviation;
            // The currency is taken from the store tenant only when both are present.
            if (storeDto != null && storeDto.tenant != null) {
                // A null tenant currency is copied onto the item as well.
                this.menuItem.currency = storeDto.tenant.currency;
            }
            Analytics.logViewItem(this.menuItem);
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(priceText, requireContext().getResources().getDimensionPixelSize(R.dimen.text_10), requireContext().getResources().getDimensionPixelSize(R.dimen.text_22), requireContext().getResources().getDimensionPixelSize(R.dimen.text_autosize_granularity), 0);
            // The points note shows only for a positive quota when app settings do not hide
            // points.
            if (menuItem.pointsQuota != null
                    && menuItem.pointsQuota.compareTo(BigDecimal.ZERO) > 0
                    && !AppSettings.isPointsHidden()) {
                pointsApplyable.setVisibility(View.VISIBLE);
            } else {
                pointsApplyable.setVisibility(View.GONE);
            }
            // Without a modifier tree the totals are zero, so only the base price counts. initial
            // true makes a new weightable item show the price for a quantity of one.
            PriceTotals priceTotals = modifierTree != null ? ModifierTree.computeTotals(selectedModifiers, menuItem.awardsInfo) : new PriceTotals(BigDecimal.ZERO, BigDecimal.ZERO);
            updatePrices(menuItem, priceTotals, true);
            description.setVisibility(TextUtils.isEmpty(menuItem.description) ? View.GONE : View.VISIBLE);
            description.setText(menuItem.description);
            updateAddButtonText();

            // After 200 ms the host presenter, if any, is asked to refresh this item's cart
            // quantity.
            new Handler().postDelayed(() -> {
                StoreMenuPresenter presenter = getListener();
                if (presenter != null) {
                    presenter.refreshItemQuantity(menuItem.menuItemId);
                }
            }, 200);
        }
        // Tags are added only when an item with tags is present; otherwise the row is hidden,
        // including when menuItem is null.
        if (menuItem != null && menuItem.hasTags()) {
            for (StoreTag tag : menuItem.tags) {
                addTag(tag, tagsLayout);
            }
        } else {
            tagsLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Returns the host's menu presenter, or null when the activity is not a StoreMenuComponent,
     * and callers check for null. requireActivity throws if the fragment is no longer attached.
     */
    private StoreMenuPresenter getListener() {
        androidx.fragment.app.FragmentActivity activity = requireActivity();
        if (activity instanceof StoreMenuComponent) {
            return ((StoreMenuComponent) activity).getMenuPresenter();
        }
        return null;
    }

    /**
     * The dialog content is built from the whole menu item and opened from the nutrition icon.
     */
    private void showNutritionInfo(View view) {
        new MaterialAlertDialogBuilder(view.getContext(), R.style.ThemeOverlay_MyMaterialAlertDialogStyle)
                .setTitle(R.string.nutrition_title_info)
                .setBackground(DrawableHelper.getThemedDrawable(R.drawable.dialog_background, null))
                .setView(NutritionViewBinder.createNutritionViewFromItem(view.getContext(), menuItem))
                .show();
    }


    /**
     * Decrement is enabled from a count of one and increment follows canIncrement, which reads
     * modifierTree for item-backed entries.
     */
    public void updateModifierButtons(Button modifierDecrement, CartItem modifier, Button modifierIncrement,
                                      TextView modifierCount) {
        modifierDecrement.setEnabled(modifier.getSelectedCount() >= 1);
        modifierIncrement.setEnabled(canIncrement(modifier));
        modifierCount.setText(modifier.getCountText());

    }

    /**
     * A tag with an image id shows only the cropped image, with transparent placeholder and error
     * drawables and the name as tooltip on API 26 and later. Otherwise it shows the name on a card
     * tinted with the tag colour, where 0 selects the default tag_background colour.
     */
    private void addTag(StoreTag item, FlexboxLayout tagsLayout) {
        MaterialCardView tagView = (MaterialCardView) LayoutInflater.from(tagsLayout.getContext())
                .inflate(R.layout.tag_view, tagsLayout, false);
        ImageView image = (ImageView) tagView.findViewById(R.id.tag_image);
        TextView text = (TextView) tagView.findViewById(R.id.tag_text);
        if (item.image != null && item.image.imageId != null) {
            text.setVisibility(View.GONE);
            RequestCreator imageReq = ImageLoader.loadCropped(item.image.imageId, 21, true);
            imageReq.placeholder(R.color.transparent);
            imageReq.error(R.color.transparent);
            imageReq.into(image);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                image.setTooltipText(item.name);
            }
        } else {
            image.setVisibility(View.GONE);
            text.setText(item.name);
            if (item.color == 0) {
                tagView.setCardBackgroundColor(tagsLayout.getContext().getResources().getColor(R.color.tag_background));
            } else {
                tagView.setCardBackgroundColor(item.color);
            }
        }
        // Tags are 21 dp high and wrap their width; setMargins takes raw pixels, so the 12 margins
        // are not scaled.
        FlexboxLayoutManager.LayoutParams lp = new FlexboxLayoutManager.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                DimenUtils.dpToPx(21.0F)
        );

        lp.setMargins(12, 12, 12, 12);
        tagView.setLayoutParams(lp);
        tagsLayout.addView(tagView);
    }

    /**
     * For weightable items isMeasureValid runs only to update the warning view, and the warning's
     * visibility then decides whether to stop.
     */
    void onAddClicked() {
        StoreMenuPresenter list = getListener();
        if (menuItem.weightable) {
            isMeasureValid();
        }
        // With modifiers disabled, a visible warning does not block the add.
        if (AppSettings.isModifiersEnabled() && measureWarning.getVisibility() != View.GONE) {
            scrollViewIntoView(measureWarning);
            return; // if has no measure value
        }
        // Passing true also checks the children of selected entries and reveals the summary of the
        // first section over its limit.
        if (AppSettings.isModifiersEnabled() && !menuItem.hasNoModifiers() && !checkRequiredModifiers(selectedModifiers, true)) {
            return; // block submit while has not required modifiers
        }

        // A weightable item with no positive local price and modifiers disabled goes to
        // applyItemChange instead.
        if (!menuItem.weightable || (menuItem.localPrice != null && menuItem.localPrice.compareTo(BigDecimal.ZERO) > 0) || AppSettings.isModifiersEnabled()) {
            // Reached for non-weightable items, weightable items with a positive local price, or
            // whenever modifiers are enabled. With nothing to choose, the item goes straight to
            // the cart, and weight data is sent only for weightable items; the sheet is not
            // dismissed here. When the presenter is null, the else branch runs even for an empty
            // selection.
            if (isSelectionEmpty() && list != null) {
                list.addToCart(
                        menuItem,
                        menuItem.weightable ? quantity : null,
                        null,
                        menuItem.weightable ? FormatUtils.formatAmountWithUnit(getContext(), quantity, menuItem.uom) : null
                );
            } else {

                // Without modifiers the presenter only gets an updated quantity at the local
                // price.
                if (!AppSettings.isModifiersEnabled()) {
                    if (list != null) {
                        list.updateQuantity(new AddToCartEvent(menuItem), menuItem.localPrice);
                    }
                } else {
                    // The totals and the tree's JSON and text forms of the selections go in a
                    // PriceInfo to the parent fragment, and only when that parent implements
                    // ModifiersFragment.ModifiersChosenListener.
                    PriceTotals priceTotals = ModifierTree.computeTotals(selectedModifiers, menuItem.awardsInfo);
                    PriceInfo priceInfo = new PriceInfo(modifierTree.toJson3(selectedModifiers), priceTotals.getTotal(), modifierTree.toText(selectedModifiers));
                    Fragment parent = getParentFragment();
                    if (parent instanceof ModifiersFragment.ModifiersChosenListener) {
                        ModifiersFragment.ModifiersChosenListener listener = (ModifiersFragment.ModifiersChosenListener) parent;
                        BigDecimal measure = null;
                        if (menuItem.weightable) {
                            // A new item takes the typed weight, which isMeasureValid has checked
                            // is not empty or a lone dot, both of which new BigDecimal rejects; an
                            // edited item reuses its stored weight.
                            measure = orderItem == null ? new BigDecimal(measureAmount.getText().toString()) : orderItem.weight;
                        }
                        listener.onModifiersChosen(
                                menuItem,
                                measure,
                                priceInfo,
                                null,
                                orderItem != null ? orderItem.orderItemId : null
                        );
                    }
                }

                // The sheet closes after either branch, whether or not a listener got the result.
                dismiss();
            }
        } else {
            // weightable item without a local price
            if (list != null) {
                // Here the item is weightable, its local price is null or not positive, and
                // modifiers are disabled.
                list.applyItemChange(menuItem, menuItem.localPrice);
            }
            dismiss();
        }
    }

    public void onCountChanged(Integer count) {
        if (count == null)
            count = 0;
        // This reduces as follows: with an empty selection the add button hides for any non-zero
        // count; otherwise it hides only when modifiers are disabled and the count is non-zero.
        boolean checker = isSelectionEmpty() ? count != 0 : !AppSettings.isModifiersEnabled() && (AppSettings.isModifiersEnabled() || count != 0);
        addButton.setVisibility(checker ? View.GONE : View.VISIBLE);
        // The quantity block hides when the count is zero, or when there is something to choose
        // and modifiers are enabled. Example: an empty selection with count 2 shows the block and
        // hides the add button.
        quantityBlock.setVisibility((isSelectionEmpty() ? count == 0 : AppSettings.isModifiersEnabled() || !AppSettings.isModifiersEnabled() && count == 0) ? View.GONE : View.VISIBLE);
        countText.setText(String.valueOf(count));
    }

    private void updateAddButtonText() {
        // Editing an order line changes the label from add to done.
        addButton.setText(orderItem == null ? R.string.add_item : R.string.done);
    }

    /**
     * The screen position is captured now and used in a post: y is the screen top minus 61 plus
     * the current scroll offset, and the scroll target also subtracts scrollHeight and adds the
     * view height. Example: top 900, scroll 200, view height 50 and scrollHeight 1000 give y 1039
     * and scrollTo 89.
     */
    private void scrollViewIntoView(@NonNull View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        view.post(() -> {
            int y = location[1] - 61 + scrollBlock.getScrollY();
            scrollBlock.scrollTo(0, y - scrollHeight + view.getHeight());
        });
    }

    /**
     * The icon opens a dialog only when the entry has a description, allergens, ingredients or
     * nutrition; otherwise it is hidden.
     */
    private void bindNutritionInfo(@NonNull CartItem cartItem, @NonNull ImageView nutritionInfo) {
        if (cartItem.hasDescription() || cartItem.hasAllergens() || cartItem.hasIngredients() || cartItem.hasNutrition()) {
            nutritionInfo.setOnClickListener(view -> new MaterialAlertDialogBuilder(requireActivity(), R.style.ThemeOverlay_MyMaterialAlertDialogStyle)
                    .setTitle(cartItem.getName())
                    .setBackground(DrawableHelper.getThemedDrawable(R.drawable.dialog_background, null))
                    .setView(NutritionViewBinder.createNutritionView(requireContext(), cartItem))
                    .show());
        } else {
            nutritionInfo.setVisibility(View.GONE);
        }
    }


    /**
     * For selection type 1, applySelection runs on every entry of the same group before this one
     * is selected. onChanged is set in buildModifierViews, so only entries laid out there should
     * reach this method.
     */
    private void changeModifierCount(CartItem modifier, boolean increment) {
        if (increment) {
            if (modifier.getSelectionType() == 1) {
                applyModifierSelection(modifier, selectedModifiers);
            }
            modifier.select(modifierTree);
        } else {
            modifier.deselect(modifierTree);
        }
        modifier.onChanged.call();
    }

    /**
     * Recursively records every related item and its children in the tree under an id and
     * sortOrder key with the item's quantity.
     */
    private void registerModifiers(List<MenuItem3> items) {
        for (MenuItem3 item : items) {
            modifierTree.addUsage(new ModifierViewGroupKey(item.id, item.sortOrder), item.quantity);
            if (!CollectionUtils.isEmpty(item.children)) {
                registerModifiers(item.children);
            }
        }
    }

    /**
     * Example: a new weightable item priced 10 with effective price 8 and a typed 2.5 becomes 25
     * and 20. Modifier totals of 3 and 2 then give 28 and 22, so 28 is struck through and 22
     * shown. A total of zero or less shows a "from" text built from the item's price with
     * modifiers, or its minimal price for the promo line.
     */
    private void updatePrices(MenuItem2 menuItem, PriceTotals priceTotals, boolean initial) {
        BigDecimal price = menuItem.price;

        BigDecimal priceWithPromo = menuItem.getEffectivePrice();

        if (menuItem.weightable) {
            if (orderItem == null) {
                // On the initial pass, or with invalid text, the quantity is one; the check also
                // toggles the warning.
                quantity = !initial && isMeasureValid()
                        ? new BigDecimal(measureAmount.getText().toString())
                        : BigDecimal.ONE;
            } else {
                quantity = orderItem.weight;
            }
            priceWithPromo = priceWithPromo.multiply(quantity);
            price = price.multiply(quantity);
        }
        price = price.add(priceTotals.priceTotal);
        priceWithPromo = priceWithPromo.add(priceTotals.promoTotal);

        // The strike flag is set or cleared with bit masks so other paint flags stay intact, and
        // the promo line shows only when the promo price is lower.
        priceText.setPaintFlags(price.compareTo(priceWithPromo) > 0 ? priceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG : priceText.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        priceWithPromoText.setVisibility(price.compareTo(priceWithPromo) > 0 ? View.VISIBLE : View.GONE);

        if (price.compareTo(BigDecimal.ZERO) > 0) {
            priceText.setText(FormatUtils.formatPriceWithOptions(price, currency, currencyAbbreviation, true));
        } else {
            priceText.setText(getString(R.string.from_price_item, FormatUtils.formatPriceWithOptions(menuItem.getPriceWithModifiers(), currency, currencyAbbreviation, true)));
        }

        if (priceWithPromo.compareTo(BigDecimal.ZERO) > 0) {
            priceWithPromoText.setText(FormatUtils.formatPriceWithOptions(priceWithPromo, currency, currencyAbbreviation, true));
        } else {
            priceWithPromoText.setText(getString(R.string.from_price_item, FormatUtils.formatPriceWithOptions(menuItem.getMinimalPriceWithModifiers(), currency, currencyAbbreviation, true)));
        }
    }


    /**
     * Item-backed entries grow only while the tree allows another use of their key and the item is
     * required. Modifier-backed entries need room under their own maximum, where 0 means no cap,
     * plus room in their group; maximum 3 with 3 selected returns false. Entries backed by neither
     * can always grow.
     */
    private boolean canIncrement(CartItem m) {
        if (m.menuItem != null) {
            return modifierTree.canUseKey(new ModifierViewGroupKey(m.menuItem.id, m.menuItem.sortOrder), m.menuItem.getCount()) &&
                    m.menuItem.isRequired();
        } else if (m.modifier != null) {
            return (m.modifier.selectedCount < m.modifier.getMaxQuantity() || m.modifier.getMaxQuantity() == 0) && m.modifierGroup.canAddQuantity();
        }
        return true;
    }

    /**
     * Only entries whose children got a section in buildModifierViews have this action; for others
     * nothing happens.
     */
    private void setSelectedState(CartItem item, boolean state) {
        if (item.sectionVisibility != null) {
            item.sectionVisibility.call(state);
        }
    }

    /**
     * Only a new item is checked, because the input is hidden when editing. Empty text or a lone
     * dot fails and shows the warning that onAddClicked reads.
     */
    private boolean isMeasureValid() {
        boolean valid = true;
        /*
         *  Checks if field with weight active
         *  !NOTE when order id already exist weight field not active
         */
        if (orderItem == null) {
            String weightString = measureAmount.getText().toString();
            valid = !TextUtils.isEmpty(weightString) && !weightString.equals(".");
            measureWarning.setVisibility(valid ? View.GONE : View.VISIBLE);
        }

        return valid;
    }

    /**
     * With checkParents, the children of selected entries are validated first, stopping at the
     * first failure. Indexed entries read their count from the tree's usage map and others from
     * their own count value, and a missing count becomes 0. Each checked summary is shown when
     * over its limit and hidden otherwise. Checking stops at the first over-limit entry and leaves
     * later summaries as they were.
     */
    private boolean checkRequiredModifiers(List<CartItem> list, boolean checkParents) {
        boolean valid = true;
        for (CartItem item : list) {
            if (checkParents && item.getSelectedCount() > 0 && !CollectionUtils.isEmpty(item.children)) {
                valid = checkRequiredModifiers(item.children, true);
                if (!valid) {
                    break;
                }
            }
            Integer count = item.isIndexed()
                    ? modifierTree.usageCounts.get(item.getIndexKey(modifierTree))
                    : item.getCountValue();
            if (count == null) {
                count = 0;
            }
            if (item.summaryVisibility != null) {
                item.summaryVisibility.call(item.isOverLimit(count));
            }
            if (item.isOverLimit(count)) {
                valid = false;
                break;
            }
        }

        return valid;
    }

    /**
     * Group names are compared case-insensitively, and recursion enters only the children of
     * entries with a positive count, so unselected subsections are left alone.
     */
    private void applyModifierSelection(CartItem modifier, List<CartItem> items) {
        for (CartItem item : items) {
            if (item.getGroupName().equalsIgnoreCase(modifier.getGroupName())) {
                item.applySelection(modifierTree);
            }

            if (!CollectionUtils.isEmpty(item.children) && item.getSelectedCount() > 0) {
                applyModifierSelection(modifier, item.children);
            }
        }

    }

    /**
     * Lays out one section: an optional title, rows of entry views, a hidden limit summary and a
     * separator, then a section for each entry's children. With reactOnVisible and a parent, the
     * section starts hidden until the parent has a selection.
     */
    private void buildModifierViews(LinearLayout rootGroup, LayoutInflater inflater, LinearLayout currentLayout, List<CartItem> items, boolean reactOnVisible, CartItem parent) {
        // Every entry of this section gets this as onChanged. It rebinds all sibling views so
        // single-choice resets show, rechecks only this section's limits, and reprices from all
        // top-level selections.
        Action0 onItemChanged = () -> {
            for (CartItem item : items) {
                if (item.bindAction != null) {
                    item.bindAction.call();
                }
            }
            checkRequiredModifiers(items, false);
            updatePrices(menuItem, ModifierTree.computeTotals(selectedModifiers, menuItem.awardsInfo), false);
        };

        CartItem firstItem = !CollectionUtils.isEmpty(items) ? items.get(0) : null;
        String title = firstItem != null ? firstItem.getTitle() : "";
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = new TextView(this.getContext());
            titleView.setText(title);

            titleView.setTextAppearance(this.getContext(), R.style.TextAppearance_Default_Bold_Medium_Dark);
            rootGroup.addView(titleView);
        }

        LinearLayout container = null;
        int nameLengthSum = 0;

        for (int j = 0; j < items.size(); ++j) {
            CartItem item = items.get(j);
            item.onChanged = onItemChanged;

            if (item.type == CartItem.ModifierType.ITEM_MODIFIER_SIMPLE) {
                // Example: non-simple entries start rows at indexes 0, 3 and 6, three to a row.
                // Simple names of 6, 5 and 9 characters reach sums of 10, 20 and 33, so the third
                // starts a new row and the sum resets to 0 without its own length.
                nameLengthSum += item.getName().length() + 4;
            }


            // a new row starts every 3 items, or for simple modifiers when the names get too long
            if (container == null ||
                    (j % 3 == 0 && item.type != CartItem.ModifierType.ITEM_MODIFIER_SIMPLE) ||
                    (item.type == CartItem.ModifierType.ITEM_MODIFIER_SIMPLE && nameLengthSum > 25)) {
                // The finished row is attached before a new one starts, and the last row is
                // attached after the loop.
                if (container != null) {
                    currentLayout.addView(container);
                }

                container = new LinearLayout(getContext());
                if (item.type != CartItem.ModifierType.ITEM_MODIFIER_SIMPLE) {
                    container.setWeightSum(3);
                }
                container.setOrientation(LinearLayout.HORIZONTAL);
                container.setPadding(4, 0, 4, 0);
                container.setGravity(Gravity.CENTER_HORIZONTAL);
                nameLengthSum = 0;
            }

            View v = inflater.inflate(item.type.layoutId, currentLayout, false);
            String name = item.getName();
            if (item.type == CartItem.ModifierType.ITEM_MODIFIER_PLURAL) {
                LayoutFactory.setMargins(v, 8, 4, 8, 4);

                ImageView modifierImage = (ImageView) v.findViewById(R.id.modifier_image);
                TextView modifierPlaceholder = (TextView) v.findViewById(R.id.modifier_placeholder);
                Button modifierDecrement = (Button) v.findViewById(R.id.modifier_decrement);
                Button modifierIncrement = (Button) v.findViewById(R.id.modifier_increment);
                TextView modifierCount = (TextView) v.findViewById(R.id.modifier_count);

                TextView modifierPrice = (TextView) v.findViewById(R.id.modifier_price);
                ImageView nutritionInfo = (ImageView) v.findViewById(R.id.nutrition_info);
                modifierPrice.setTextColor(getResources().getColor(item.hasPromo() ? R.color.price_with_promo : R.color.text_color));
                if (!item.isPriceHidden()) {
                    modifierPrice.setText(FormatUtils.formatPriceWithCurrency(item.getPrice(), currency, true));
                } else {
                    modifierPrice.setVisibility(View.GONE);
                }

                // Stored as this entry's bind action, which onItemChanged runs after each change
                // in the section.
                item.bindAction = new BindPanelAction(MenuItemFragment.this, modifierDecrement, item, modifierIncrement, modifierCount);

                modifierDecrement.setEnabled(item.getSelectedCount() > 0);
                modifierIncrement.setEnabled(canIncrement(item));

                modifierDecrement.setOnClickListener(b -> changeModifierCount(item, false));
                modifierIncrement.setOnClickListener(b -> changeModifierCount(item, true));
                modifierCount.setText(item.getCountText());

                TextView modifierName = (TextView) v.findViewById(R.id.name);
                modifierPlaceholder.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1));
                // With images enabled, the cropped image loads with a PlaceholderTarget tied to
                // the placeholder letter, and a null URL clears the image; with images disabled
                // both views are hidden.
                if (item.withImages) {
                    if (item.getImageUrl() != null) {
                        RequestCreator builder = ImageLoader.loadCropped(item.getImageUrl(), 80, true);
                        builder.placeholder(R.color.transparent);
                        builder.error(R.color.transparent);
                        builder.into(modifierImage, new PlaceholderTarget(modifierPlaceholder));
                    } else {
                        modifierImage.setImageDrawable(null);
                    }
                } else {
                    modifierImage.setVisibility(View.GONE);
                    modifierPlaceholder.setVisibility(View.GONE);
                }
                modifierName.setText(name);
                bindNutritionInfo(item, nutritionInfo);
            } else if (item.type == CartItem.ModifierType.ITEM_MODIFIER_NON_PLURAL) {
                LayoutFactory.setMargins(v, 8, 4, 8, 4);
                ImageView modifierImage = (ImageView) v.findViewById(R.id.modifier_image);
                TextView modifierPlaceholder = (TextView) v.findViewById(R.id.modifier_placeholder);
                CircleView modifierCheck = (CircleView) v.findViewById(R.id.modifier_check);
                TextView modifierPrice = (TextView) v.findViewById(R.id.modifier_price);
                TextView modifierName = (TextView) v.findViewById(R.id.name);
                ImageView nutritionInfo = (ImageView) v.findViewById(R.id.nutrition_info);

                if (!item.isPriceHidden()) {
                    modifierPrice.setTextColor(getResources().getColor(item.hasPromo() ? R.color.price_with_promo : R.color.text_color));
                } else {
                    modifierPrice.setVisibility(View.GONE);
                }
                // The price text is set even when the view is hidden.
                modifierPrice.setText(FormatUtils.formatPriceWithCurrency(item.getPrice(), currency, true));
                View rootLayout = v.findViewById(R.id.root_layout);

                // Rebinding syncs the check mark with the count and shows or hides the entry's
                // child section.
                item.bindAction = () -> {
                    modifierCheck.setChecked(item.getSelectedCount() > 0);
                    if (!CollectionUtils.isEmpty(item.children)) {
                        setSelectedState(item, item.getSelectedCount() > 0);
                    }
                };

                modifierCheck.setChecked(item.getSelectedCount() > 0);
                if (!CollectionUtils.isEmpty(item.children)) {
                    setSelectedState(item, item.getSelectedCount() > 0);
                }
                // For single choice (minimum 0 or 1, maximum 1), tapping an unchecked entry
                // selects it. Tapping a checked required entry only resets the mark from whether
                // it is selected with minimum 1, so it cannot be cleared; a checked optional entry
                // is deselected. For other limits, a checked entry or one that cannot grow loses a
                // count and its mark; otherwise one is added.
                rootLayout.setOnClickListener(b -> {
                    if ((item.getMinQuantity() == 0 || item.getMinQuantity() == 1) && item.getMaxQuantity() == 1) {
                        // only one is selected
                        if (!modifierCheck.isChecked()) {
                            changeModifierCount(item, !modifierCheck.isChecked());
                        } else if (item.isRequired()) {
                            modifierCheck.setChecked(item.getSelectedCount() > 0 && item.getMinQuantity() == 1);
                        } else {
                            changeModifierCount(item, !modifierCheck.isChecked());
                        }
                    } else {
                        // multiple is selected
                        if (modifierCheck.isChecked() || !canIncrement(item)) {
                            if (item.getSelectedCount() > 0) {
                                changeModifierCount(item, false);
                            }
                            modifierCheck.setChecked(false);
                        } else {
                            changeModifierCount(item, !modifierCheck.isChecked());
                        }
                    }
                });
                modifierPlaceholder.setText(TextUtils.isEmpty(name) ? "" : name.substring(0, 1));
                if (item.withImages) {
                    if (item.getImageUrl() != null) {
                        RequestCreator builder = ImageLoader.loadCropped(item.getImageUrl(), 80, true);
                        builder.placeholder(R.color.transparent);
                        builder.error(R.color.transparent);
                        builder.into(modifierImage, new PlaceholderTarget(modifierPlaceholder));
                    } else {
                        modifierImage.setImageDrawable(null);
                    }
                } else {
                    // Without images the name gets a 20 dp top margin instead.
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) modifierName.getLayoutParams();
                    lp.setMargins(0, (int) ApiLocator.dipToPx(modifierPlaceholder.getContext(), 20), 0, 0);
                    modifierName.setLayoutParams(lp);
                    modifierImage.setVisibility(View.GONE);
                    modifierPlaceholder.setVisibility(View.GONE);
                }
                modifierName.setText(name);
                bindNutritionInfo(item, nutritionInfo);
            } else {
                LayoutFactory.setMargins(v, 2, 4, 2, 4);
                item.bindAction = () -> {
                    ((Chip) v).setChecked(item.getSelectedCount() > 0);
                    if (!CollectionUtils.isEmpty(item.children)) {
                        setSelectedState(item, item.getSelectedCount() > 0);
                    }
                };

                Chip modifierName = (Chip) v;
                modifierName.setChecked(item.getSelectedCount() > 0);
                modifierName.setText(name);

                if (!CollectionUtils.isEmpty(item.children)) {
                    setSelectedState(item, item.getSelectedCount() > 0);
                }

                // the chip has already toggled its checked state when this listener runs
                v.setOnClickListener(b -> {
                    // Since the chip has already toggled, a chip that is now checked is selected.
                    // A now-unchecked required chip has its mark reset from its state, and an
                    // optional one is deselected. For other limits, a now-unchecked chip or one
                    // that cannot grow loses a count and ends unchecked.
                    if ((item.getMinQuantity() == 0 || item.getMinQuantity() == 1) && item.getMaxQuantity() == 1) {
                        // only one is selected
                        if (modifierName.isChecked()) {
                            changeModifierCount(item, modifierName.isChecked());
                        } else if (item.isRequired()) {
                            modifierName.setChecked(item.getSelectedCount() > 0 && item.getMinQuantity() == 1);
                        } else {
                            changeModifierCount(item, modifierName.isChecked());
                        }
                    } else {
                        // multiple is selected
                        if (!modifierName.isChecked() || !canIncrement(item)) {
                            if (item.getSelectedCount() > 0) {
                                changeModifierCount(item, false);
                            }
                            modifierName.setChecked(false);
                        } else {
                            changeModifierCount(item, modifierName.isChecked());
                        }
                    }
                });
            }

            // container is never null here, because index 0 always creates a row.
            container.addView(v);
        }
        if (container != null) {
            currentLayout.addView(container);
        }

        // The summary comes from the first entry and stays hidden until checkRequiredModifiers
        // reports that section over its limit; it then scrolls into view.
        String selectedSummary = firstItem != null ? firstItem.getSummaryText(modifierTree) : "";

        if (!TextUtils.isEmpty(selectedSummary)) {
            TextView titleView = new TextView(this.getContext());
            titleView.setText(selectedSummary);
            titleView.setVisibility(View.GONE);
            titleView.setTextColor(getResources().getColor(R.color.select_modifier));
            currentLayout.addView(titleView);
            if (firstItem != null) {
                firstItem.summaryVisibility = show -> {
                    titleView.setVisibility(show ? View.VISIBLE : View.GONE);
                    if (show) {
                        titleView.post(() -> this.scrollViewIntoView(titleView));
                    }
                };
            }
        }

        LinearLayout sectionView = new LinearLayout(getContext());
        sectionView.setOrientation(LinearLayout.VERTICAL);
        sectionView.setId(View.generateViewId());
        // Top-level sections are visible from the start; child sections show only when their
        // parent's selected count is non-zero.
        sectionView.setVisibility((!reactOnVisible || parent != null && parent.getSelectedCount() != 0) ? View.VISIBLE : View.GONE);
        View separator = inflater.inflate(R.layout.separator, sectionView, false);
        sectionView.addView(currentLayout);
        sectionView.addView(separator);
        rootGroup.addView(sectionView);

        if (parent != null) {
            // setSelectedState on the parent reaches this action, which toggles the child section
            // and scrolls it into view when shown.
            parent.sectionVisibility = show -> {
                sectionView.setVisibility(show ? View.VISIBLE : View.GONE);
                if (show) {
                    sectionView.post(() -> this.scrollViewIntoView(sectionView));
                }
            };
        }
        // Child sections are appended to rootGroup after this whole section, depth first in entry
        // order.
        for (CartItem item : items) {
            if (!CollectionUtils.isEmpty(item.children)) {
                LinearLayout l = new LinearLayout(this.getContext());
                l.setOrientation(LinearLayout.VERTICAL);
                buildModifierViews(rootGroup, inflater, l, item.children, true, item);
            }
        }


    }

    private void addModifierSection(LinearLayout rootGroup, LayoutInflater inflater, List<CartItem> items) {
        // Entries are registered as selections before their views are built, so pricing and
        // validation see every section.
        selectedModifiers.addAll(items);
        LinearLayout productsView = new LinearLayout(this.getContext());
        productsView.setOrientation(LinearLayout.VERTICAL);
        buildModifierViews(rootGroup, inflater, productsView, items, false, null);
    }

    /**
     * True only when there are no related modifiers and every group is childless, so an item with
     * only empty groups counts as empty. Both lists must be non-null here.
     */
    private boolean isSelectionEmpty() {
        if (!menuItem.relatedModifiers.isEmpty()) {
            return false;
        }
        for (ModifierGroup g : menuItem.modifierGroups) {
            if (!g.children.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
