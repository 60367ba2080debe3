/*
 * Shows a store menu in a RecyclerView, where each String entry is a category header and each
 * AddToCartEvent entry is a dish row. setItems replaces the backing list, getItemViewType maps
 * each entry and the column count to a ViewType, and onCreateViewHolder inflates that type's
 * layout and builds its holder. A dish holder wraps its event in a MenuItem2 and fills in name,
 * weight, allergen and attribute icons, prices, image and tags, then hides whole parts for the
 * two- and three-column layouts. Holders reach the presenter, the context and the dataSource
 * currency through their adapter, and send taps to the presenter's openItem or addItem.
 */
package app.cart.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.common.helpers.CollectionUtils;
import app.common.helpers.DimenUtils;
import app.ui.adapter.BaseViewHolder;
import app.common.util.AppSettings;
import app.common.util.DrawableHelper;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.store.menu.presenter.StoreMenuPresenter;
import app.menu.model.MenuItem2;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.misc.NutritionViewBinder;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.common.network.Allergen;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.StoreBase;
import com.mirotra.customer.core.store.network.model.StoreTag;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {

    /**
     * Binding any dish row reads currency from here, so it must be set before the first dish is
     * bound.
     */
    public StoreBase dataSource;
    /**
     * Holds the mix of String headers and AddToCartEvent dishes. This list is never null, because
     * setItems only clears it and refills it.
     */
    private final List<Object> items = new ArrayList<>();

    private final Context context;
    private final StoreMenuPresenter presenter;
    /**
     * Fixed for the adapter's lifetime. A value of 2 or 3 picks the grid layouts, and any other
     * value falls back to the one-column layout.
     */
    private final int columns;


    public MenuAdapter(Context context, StoreMenuPresenter presenter, int columns) {
        this.context = context;
        this.presenter = presenter;
        this.columns = columns;
    }


    @Override
    public void onBindViewHolder(@NonNull MenuViewHolder holder, int position) {
        holder.bindItem(items, position);
    }

    @NonNull
    @Override
    public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ViewType vt = ViewType.getById(viewType);
        View view = LayoutInflater.from(context).inflate(vt.layoutRes, parent, false);
        // Every holder gets the adapter's column count, but only ItemViewHolder uses it.
        return vt.getViewHolder(view, this, columns);
    }

    /**
     * Copies the new entries into the owned list, so later changes to the caller's list don't
     * reach the adapter. Null gives an empty menu, and notifyDataSetChanged rebinds every row.
     */
    public void setItems(List<Object> newData) {
        items.clear();

        if (newData != null)
            items.addAll(newData);

        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return CollectionUtils.isEmpty(items) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the entry's runtime class. For example, with columns = 3 the list
        // ["Pizza", event] gives the types CATEGORY then ITEM_TREE_COLUMN.
        if (items.get(position) instanceof String) {
            return ViewType.CATEGORY.id;
        } else {
            if (columns == 2) {
                return ViewType.ITEM_TWO_COLUMN.id;
            }
            if (columns == 3) {
                return ViewType.ITEM_TREE_COLUMN.id;
            }
            return ViewType.ITEM_ONE_COLUMN.id;
        }
    }


    /**
     * Each constant pairs a layout with a holder factory. Ids follow declaration order: CATEGORY
     * 0, ITEM_ONE_COLUMN 1, ITEM_TWO_COLUMN 2, ITEM_TREE_COLUMN 3.
     */
    enum ViewType {
        CATEGORY(R.layout.menu_li_category) {
            @Override
            MenuViewHolder getViewHolder(View view, MenuAdapter adapter, int columnSize) {
                return new MenuAdapter.CategoryViewHolder(view, adapter);
            }
        },

        ITEM_ONE_COLUMN(R.layout.restaurants_li_menu_item_one_column) {
            @Override
            ItemViewHolder getViewHolder(View view, MenuAdapter adapter, int columnSize) {
                return new MenuAdapter.ItemViewHolder(view, adapter, columnSize);
            }
        },

        ITEM_TWO_COLUMN(R.layout.restaurants_li_menu_item_two_column) {
            @Override
            ItemViewHolder getViewHolder(View view, MenuAdapter adapter, int columnSize) {
                return new MenuAdapter.ItemViewHolder(view, adapter, columnSize);
            }
        },

        ITEM_TREE_COLUMN(R.layout.restaurants_li_menu_item_three_column) {
            @Override
            ItemViewHolder getViewHolder(View view, MenuAdapter adapter, int columnSize) {
                return new MenuAdapter.ItemViewHolder(view, adapter, columnSize);
            }
        };

        public int id;
        private final int layoutRes;


        /**
         * Does a linear scan over the four constants and returns null for an id that no constant
         * holds.
         */
        public static ViewType getById(int id) {
            for (MenuAdapter.ViewType vt : MenuAdapter.ViewType.values()) {
                if (id == vt.id) {
                    return vt;
                }
            }
            return null;
        }

        ViewType(int layoutRes) {
            this.layoutRes = layoutRes;
            // The counter sits in a nested class because Java bars an enum constructor from
            // reading the enum's own non-constant static fields. The nested class is initialised
            // on first use, so it starts at 0 before CATEGORY is built.
            id = MenuAdapter.ViewType.IdCounter.nextId++;
        }

        abstract MenuViewHolder getViewHolder(View view, MenuAdapter adapter, int columnSize);


        // Hands out sequential view type ids in declaration order.
        private static class IdCounter {
            public static int nextId = 0;
        }
    }

    abstract static class MenuViewHolder extends BaseViewHolder {

        protected final MenuAdapter adapter;

        MenuViewHolder(View itemView, MenuAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
        }

        /**
         * Takes the whole list and not just one entry, so a row can look at its neighbours, as the
         * separator logic does.
         */
        abstract void bindItem(List<Object> items, int position);

    }

    private static class CategoryViewHolder extends MenuViewHolder {

        TextView nameLabel;

        CategoryViewHolder(View itemView, MenuAdapter adapter) {
            super(itemView, adapter);
        }

        @Override
        protected void onInitView() {
            nameLabel = (TextView) findView(R.id.name);
        }

        @Override
        void bindItem(List<Object> items, int position) {
            // Rows whose entry is not a String are left as they are.
            if (items.get(position) instanceof String) {
                String category = (String) items.get(position);
                nameLabel.setText(category);
            }
        }
    }

    private static class ItemViewHolder extends MenuViewHolder {
        /**
         * Set on each bind and read again when a click comes in, so a tap always acts on the dish
         * bound most recently.
         */
        MenuItem2 item;

        AppCompatTextView nameLabel;

        AppCompatTextView weightLabel;
        AppCompatTextView descriptionLabel;

        TextView placeholderLabel;
        ImageView imageView;

        MaterialCardView tagCard;
        TextView tagText;

        View addToCartButton;
        View selectionView;
        View pointsBadge;

        View separator;

        ImageView newBadge;
        ImageView hitBadge;

        LinearLayout allergensBlock;
        LinearLayout weightAllergensBlock;
        ImageView nutritionInfoIcon;

        AppCompatTextView priceLabel;
        TextView promoPriceLabel;

        GridLayout tagsLayout;

        ImageView tagImage;

        /**
         * Decides which parts bindItem hides at the end of binding.
         */
        private final int columns;


        ItemViewHolder(View itemView, MenuAdapter adapter, int columns) {
            super(itemView, adapter);
            this.columns = columns;
        }

        /**
         * Shared by both click listeners, so a tap on either view blocks the other for one second.
         */
        private long lastClickTime = 0;


        @Override
        protected void onInitView() {
            nameLabel = (AppCompatTextView) findView(R.id.item_label);
            weightLabel = (AppCompatTextView) findView(R.id.item_weight);
            weightAllergensBlock = (LinearLayout) findView(R.id.weight_allergens_attr_block);
            allergensBlock = (LinearLayout) findView(R.id.allergens_and_attr_block);
            descriptionLabel = (AppCompatTextView) findView(R.id.item_description);
            placeholderLabel = (TextView) findView(R.id.item_placeholder);

            priceLabel = (AppCompatTextView) findView(R.id.item_price);
            promoPriceLabel = (TextView) findView(R.id.item_priceWithPromo);
            imageView = (ImageView) findView(R.id.item_image);
            addToCartButton = findView(R.id.item_addToCartButton);
            selectionView = findView(R.id.item_selectionView);
            pointsBadge = findView(R.id.item_points_applyable);
            separator = findView(R.id.separator);
            hitBadge = (ImageView) findView(R.id.attr_hit);
            newBadge = (ImageView) findView(R.id.attr_new);
            nutritionInfoIcon = (ImageView) findView(R.id.nutrition_info);
            tagsLayout = (GridLayout) findView(R.id.tags_layout);


            addToCartButton.setOnClickListener(v -> {
                // With the inline setting on, the button opens the item screen and is debounced.
                // Otherwise it adds the item directly with no debounce.
                if (AppSettings.getInlineWeightAndModifiers()) {
                    // Ignore repeated taps within one second
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                        return;

                    lastClickTime = SystemClock.elapsedRealtime();

                    adapter.presenter.openItem(new AddToCartEvent(item));
                } else
                    adapter.presenter.addItem(item);
            });

            selectionView.setOnClickListener(v -> {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                adapter.presenter.openItem(new AddToCartEvent(item));
            });
        }


        @Override
        void bindItem(List<Object> items, int position) {
            // Only AddToCartEvent entries are rendered, and any other entry leaves the recycled
            // views unchanged.
            if (!(items.get(position) instanceof AddToCartEvent)) return;

            // Holders are recycled, so both badges are reset here and only turned on again by the
            // attribute loop.
            hitBadge.setVisibility(View.GONE);
            newBadge.setVisibility(View.GONE);

            // Hides the line under the last dish before a header but keeps its space. For
            // ["Pizza", e1, e2, "Drinks", e3], position 2 becomes INVISIBLE, while position 4,
            // having no next entry, stays VISIBLE.
            separator.setVisibility(position + 1 < items.size() && items.get(position + 1) instanceof String ? View.INVISIBLE : View.VISIBLE);

            item = new MenuItem2((AddToCartEvent) items.get(position));

            nameLabel.setText(item.getNameWithUom(adapter.context));

            // The weight row counts as empty when there is no nonzero weight, no allergens and no
            // attributes. In that case the grid layouts still set the weight text but drop the
            // icon block, and the one-column layout drops the whole block.
            if (isPriceHidden()) {
                if (columns == 2 || columns == 3) {
                    weightLabel.setText(FormatUtils.formatWeight(adapter.context, item.netWeight, item.uom));
                    allergensBlock.setVisibility(View.GONE);
                } else {
                    weightAllergensBlock.setVisibility(View.GONE);
                }
            } else {
                // Made visible again explicitly, because a recycled holder may have hidden it for
                // an earlier dish.
                weightAllergensBlock.setVisibility(View.VISIBLE);
                weightLabel.setText(FormatUtils.formatWeight(adapter.context, item.netWeight, item.uom));

                allergensBlock.setVisibility(CollectionUtils.isEmpty(item.allergens) && item.hasNoAttributes() ? View.GONE : View.VISIBLE);

                // Icons are rebuilt from scratch on every bind, so a recycled row keeps none of
                // the previous dish's icons.
                allergensBlock.removeAllViews();
                if (!CollectionUtils.isEmpty(item.allergens)) {
                    for (Allergen allergen : item.allergens) {
                        ImageView allergenView = new ImageView(adapter.context);
                        allergenView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dpToPx(20), DimenUtils.dpToPx(20)));
                        allergenView.setPadding(4, 0, 4, 0);
                        // setTooltipText exists only from API 26 (Android O), so older devices get
                        // the icon without a tooltip.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            allergenView.setTooltipText(allergen.tooltip);
                        allergenView.setImageResource(allergen.drawableRes);
                        allergensBlock.addView(allergenView);
                    }
                }

                if (!item.hasNoAttributes()) {
                    for (MenuItem2.MenuItemAttribute a : item.getAttributes()) {
                        // NEW and POPULAR turn on the fixed badges instead of adding an icon, and
                        // they are matched by their type bit settings.
                        if (a.getTypeBitSettings() == MenuItem2.MenuItemAttribute.NEW.getTypeBitSettings()) {
                            newBadge.setVisibility(View.VISIBLE);
                            continue;
                        }

                        if (a.getTypeBitSettings() == MenuItem2.MenuItemAttribute.POPULAR.getTypeBitSettings()) {
                            hitBadge.setVisibility(View.VISIBLE);
                            continue;
                        }

                        ImageView attributeView = new ImageView(adapter.context);
                        attributeView.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dpToPx(20), DimenUtils.dpToPx(20)));
                        // These padding values are raw pixels and are not converted from dp.
                        attributeView.setPadding(4, 0, 4, 0);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            attributeView.setTooltipText(a.getTooltip());
                        attributeView.setImageResource(a.getDrawableRes());
                        allergensBlock.addView(attributeView);
                    }
                }

            }

            updateNutritionIcon();

            // Line count is only known after layout
            nameLabel.post(() -> descriptionLabel.setVisibility(columns != 2 && columns != 3 && (isPriceHidden() || nameLabel.getLineCount() != 2) ? View.VISIBLE : View.GONE));

            descriptionLabel.setText(item.description);
            // The placeholder shows the first character of the name, or nothing when the name is
            // null or empty.
            String itemName = TextUtils.isEmpty(item.name) ? "" : item.name.substring(0, 1);
            placeholderLabel.setText(itemName);

            addToCartButton.setVisibility(adapter.presenter.isAvailableNow() ? View.VISIBLE : View.GONE);

            // A free base price with modifiers shows a "from" price. For example, price 0 with
            // modifiers shows "from" plus the getPriceWithModifiers total, while price 5 shows
            // just 5.
            if (item.price.compareTo(BigDecimal.ZERO) <= 0 && !item.relatedModifiers.isEmpty()) {
                priceLabel.setText(adapter.context.getString(R.string.from_price_item,
                        FormatUtils.formatPriceWithCurrency(item.getPriceWithModifiers(), adapter.dataSource.currency, true)));
            } else {
                priceLabel.setText(FormatUtils.formatPriceWithCurrency(item.price, adapter.dataSource.currency, true));
            }

            pointsBadge.setVisibility(item.pointsQuota != null && item.pointsQuota.compareTo(BigDecimal.ZERO) > 0 && !AppSettings.getHidePointsLabel() ? View.VISIBLE : View.GONE);

            // BigDecimal.equals also compares scale, unlike compareTo. So a price of 10.0 against
            // a promo price of 10.00 still takes the strike-through branch.
            if (!item.price.equals(item.priceWithPromo)) {

                // The flag is set with OR here and cleared with AND-NOT below, because a recycled
                // label keeps the paint flags from its last bind.
                priceLabel.setPaintFlags(priceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                promoPriceLabel.setVisibility(View.VISIBLE);
                // A promo price of zero or less shows "from" plus the minimal price with modifiers
                // instead.
                if (item.priceWithPromo.compareTo(BigDecimal.ZERO) > 0)
                    promoPriceLabel.setText(FormatUtils.formatPriceWithCurrency(item.priceWithPromo, adapter.dataSource.currency, true));
                else {
                    promoPriceLabel.setText(adapter.context.getString(R.string.from_price_item, FormatUtils.formatPriceWithCurrency(item.getMinimalPriceWithModifiers(), adapter.dataSource.currency, true)));
                }

            } else {
                promoPriceLabel.setText("");
                priceLabel.setPaintFlags(priceLabel.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            // When the view still holds a bitmap from an earlier bind, the placeholder letter is
            // shown before the new request runs.
            if (imageView.getDrawable() != null && imageView.getDrawable() instanceof BitmapDrawable) {
                placeholderLabel.setVisibility(View.VISIBLE);
            }


            if (item.image != null && item.image.imageId != null) {
                RequestCreator req = ImageLoader.loadCropped(item.image.imageId, 120, true);
                req.placeholder(R.color.transparent);
                req.error(R.color.transparent);
                // The transparent placeholder and error colours leave the letter label visible
                // under the image area. PlaceholderTarget gets that label along with the request.
                req.into(imageView, new PlaceholderTarget(placeholderLabel));

            } else {
                // Cancelling stops a request still in flight from an earlier bind from drawing
                // into this recycled view after it is cleared.
                ImageLoader.getPicasso().cancelRequest(imageView);
                imageView.setImageDrawable(null);
            }

            // These overrides run last, so they win over the visibility set above. Three columns
            // also hide the add button and the points badge.
            if (columns == 2) {
                descriptionLabel.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                allergensBlock.setVisibility(View.GONE);

            } else if (columns == 3) {
                addToCartButton.setVisibility(View.GONE);
                descriptionLabel.setVisibility(View.GONE);
                separator.setVisibility(View.GONE);
                allergensBlock.setVisibility(View.GONE);
                pointsBadge.setVisibility(View.GONE);
            }


            if (item.hasTags()) {
                tagsLayout.removeAllViews();
                tagsLayout.setVisibility(View.VISIBLE);

                // All tags with images shows up to four of them. No tags with images shows only
                // the first tag.
                if (item.allTagsHaveImages()) {
                    for (int i = 0; i < Math.min(item.tags.size(), 4); i++) {
                        addTag(item.tags.get(i));
                    }
                } else if (item.noTagsHaveImages()) {
                    addTag(item.tags.get(0));
                } else {
                    // Mixed tags: show the first one with an image and the first one without
                    boolean imagedTagShown = false;
                    boolean noImageTagShown = false;

                    for (StoreTag tag : item.tags) {
                        if (tag.image != null && !imagedTagShown) {
                            addTag(tag);
                            imagedTagShown = true;

                        } else if (tag.image == null && !noImageTagShown) {
                            addTag(tag);
                            noImageTagShown = true;
                        }
                    }
                }
            } else {
                tagsLayout.setVisibility(View.GONE);
            }
        }


        private void addTag(StoreTag tag) {
            // Each call inflates a fresh card and overwrites these three fields, so after binding
            // they point at the last tag added.
            tagCard = (MaterialCardView) LayoutInflater.from(adapter.context).inflate(R.layout.tag_view, tagsLayout, false);
            tagImage = tagCard.findViewById(R.id.tag_image);
            tagText = tagCard.findViewById(R.id.tag_text);

            // A tag whose image exists but has a null id falls through to the text branch.
            if (tag.image != null && tag.image.imageId != null) {
                tagText.setVisibility(View.GONE);
                RequestCreator req = ImageLoader.loadCropped(tag.image.imageId, 21, true);
                req.placeholder(R.color.transparent);
                req.error(R.color.transparent);
                req.into(tagImage);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tagImage.setTooltipText(tag.name);
                }

            } else {
                tagImage.setVisibility(View.GONE);
                tagText.setText(tag.name);

                // A colour of 0 means no colour was given, so the theme's tag background is used
                // instead.
                if (tag.color == 0) {
                    tagCard.setCardBackgroundColor(adapter.context.getResources().getColor(R.color.tag_background));
                } else {
                    tagCard.setCardBackgroundColor(tag.color);
                }
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DimenUtils.dpToPx(21));
            // These margins are raw pixels, while the height above is converted from 21 dp.
            params.setMargins(12, 12, 12, 12);
            tagCard.setLayoutParams(params);
            tagsLayout.addView(tagCard);
        }

        /**
         * Despite its name, this is true when the dish has no nonzero weight, no allergens and no
         * attributes. For example, a null weight with an empty allergen list and no attributes
         * gives true.
         */
        private boolean isPriceHidden() {
            return ((item.netWeight == null || item.netWeight.compareTo(BigDecimal.ZERO) == 0)
                    && CollectionUtils.isEmpty(item.allergens)
                    && item.hasNoAttributes());
        }


        private void updateNutritionIcon() {
            // The icon shows for a nonzero weight with extended nutrition, or for any item that
            // has nutrition info. A weight of 0 with only extended nutrition hides it.
            if (((item.netWeight != null && item.netWeight.compareTo(BigDecimal.ZERO) != 0) && item.hasExtendedNutrition()) || item.hasNutritionInfo()) {
                nutritionInfoIcon.setVisibility(View.VISIBLE);
                nutritionInfoIcon.setOnClickListener(this::showNutritionInfo);

            } else {
                nutritionInfoIcon.setVisibility(View.GONE);
            }
        }


        /**
         * Builds the dialog on each tap, using the item bound at that moment, with a themed
         * background and the nutrition view.
         */
        private void showNutritionInfo(View itemIcon) {
            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(itemIcon.getContext(), R.style.ThemeOverlay_MyMaterialAlertDialogStyle)
                    .setTitle(R.string.nutrition_title_info);
            builder.setBackground(DrawableHelper.getThemedDrawable(R.drawable.dialog_background, null));
            builder.setView(NutritionViewBinder.createNutritionViewFromItem(itemIcon.getContext(), item)).show();
        }
    }
}
