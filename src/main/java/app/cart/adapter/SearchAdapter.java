/*
 * Shows search results as product cards, each a MenuItem2 that setItems builds from an
 * AddToCartEvent. bindItem fills a reused card with name, weight, allergen and attribute icons,
 * price with any promo price, points badge and image, resetting what a previous item may have set.
 * Both click targets report to the StoreMenuPresenter: the add-to-cart button opens or adds the
 * item depending on a setting, and the card body opens it with a one-second debounce. filters must
 * be set before binding, since every price reads its currency.
 */
package app.cart.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.adapter.BaseViewHolder;
import app.common.util.AppSettings;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.common.helpers.DimenUtils;
import app.common.helpers.CollectionUtils;
import app.store.menu.presenter.StoreMenuPresenter;
import app.menu.model.MenuItem2;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.common.misc.PlaceholderTarget;
import com.mirotra.customer.core.common.network.Allergen;
import com.mirotra.customer.core.store.network.model.AddToCartEvent;
import com.mirotra.customer.core.store.network.model.StoreBase;
import com.yumasoft.ypos.pizzeriyka.customer.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<SearchAdapter.ProductViewHolder> {
    private final StoreMenuPresenter listener;
    /**
     * Owned by the adapter and refilled in place by setItems, so the list object itself never
     * changes.
     */
    private final List<MenuItem2> items = new ArrayList<>();
    /**
     * Read for its currency on every bind, so it has to be assigned before the first row binds.
     */
    public StoreBase filters;
    Activity activity;


    public SearchAdapter(Activity activity, StoreMenuPresenter listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ProductViewHolder holder, final int position) {
        holder.bindItem(items.get(position));
    }

    @Override
    public ProductViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(activity).inflate(Application.getComponent().getRestaurantLayouts().getMenuItemLayout(), parent, false);
        return new ProductViewHolder(v, this);
    }

    public void setItems(List<AddToCartEvent> addToCartEventList) {
        items.clear();
        // A null list simply empties the results.
        if (addToCartEventList != null) {
            for (AddToCartEvent i : addToCartEventList) {
                items.add(new MenuItem2(i));
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ProductViewHolder extends BaseViewHolder {
        private final SearchAdapter adapter;
        AppCompatTextView nameLabel;
        AppCompatTextView weightLabel;
        LinearLayout weightAttrBlock;
        LinearLayout allergensBlock;
        AppCompatTextView descriptionLabel;
        TextView placeholderLabel;
        AppCompatTextView priceLabel;
        TextView promoPriceLabel;

        View pointsBadge;
        ImageView hitBadge;
        ImageView newBadge;
        ImageView nutritionButton;
        ImageView imageView;
        View addToCartButton;
        View selectionView;
        /**
         * Set on each bind; the click listeners read it at click time, so they act on the item
         * currently shown.
         */
        MenuItem2 item;
        /**
         * Elapsed-realtime value of the last accepted card tap, used for the debounce.
         */
        private long lastClickTime = 0;


        public ProductViewHolder(View v, SearchAdapter adapter) {
            super(v);
            this.adapter = adapter;
        }

        @Override
        protected void onInitView() {
            nameLabel = (AppCompatTextView) findView(R.id.item_label);
            weightLabel = (AppCompatTextView) findView(R.id.item_weight);
            weightAttrBlock = (LinearLayout) findView(R.id.weight_allergens_attr_block);
            allergensBlock = (LinearLayout) findView(R.id.allergens_and_attr_block);
            descriptionLabel = (AppCompatTextView) findView(R.id.item_description);
            placeholderLabel = (TextView) findView(R.id.item_placeholder);
            priceLabel = (AppCompatTextView) findView(R.id.item_price);
            promoPriceLabel = (TextView) findView(R.id.item_priceWithPromo);
            imageView = (ImageView) findView(R.id.item_image);
            addToCartButton = findView(R.id.item_addToCartButton);
            selectionView = findView(R.id.item_selectionView);
            pointsBadge = findView(R.id.item_points_applyable);
            hitBadge = (ImageView) findView(R.id.attr_hit);
            newBadge = (ImageView) findView(R.id.attr_new);
            nutritionButton = (ImageView) findView(R.id.nutrition_info);

            // With inline weight and modifiers turned on, the button opens the item screen instead
            // of adding the item straight to the cart.
            addToCartButton.setOnClickListener(v -> {
                if (AppSettings.getInlineWeightAndModifiers()) {
                    adapter.listener.openItem(new AddToCartEvent(item));
                } else {
                    adapter.listener.addItem(item);
                }
            });

            selectionView.setOnClickListener(view -> {
                // Taps within 1000 ms of the last accepted one are dropped. With an accepted tap
                // at 5000 ms, a tap at 5600 is ignored and one at 6100 opens the item.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                        return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                adapter.listener.openItem(new AddToCartEvent(item));
            });
        }

        public void bindItem(MenuItem2 item) {
            this.item = item;
            nameLabel.setText(item.getNameWithUom(adapter.activity));

            // A two-line name leaves room for one description line; any other count, including 0
            // while the name has no layout yet, allows two.
            descriptionLabel.setMaxLines(nameLabel.getLineCount() == 2 ? 1 : 2);

            // Badges are hidden first because the holder is reused; the attribute loop below turns
            // them back on.
            hitBadge.setVisibility(View.GONE);
            newBadge.setVisibility(View.GONE);

            // The row appears for a non-zero net weight, any allergen or any attribute, and the
            // weight text is set whenever the row shows.
            if (item.netWeight != null && item.netWeight.compareTo(BigDecimal.ZERO) != 0
                    || !CollectionUtils.isEmpty(item.allergens) || !item.hasNoAttributes()) {
                weightAttrBlock.setVisibility(View.VISIBLE);
                weightLabel.setText(FormatUtils.formatWeight(adapter.activity, item.netWeight, item.uom));

                allergensBlock.setVisibility(CollectionUtils.isEmpty(item.allergens) && item.hasNoAttributes() ? View.GONE : View.VISIBLE);
                // The strip holds both allergen and attribute icons; its old icons are removed, or
                // a reused holder would stack them.
                allergensBlock.removeAllViews();
                if (!CollectionUtils.isEmpty(item.allergens)) {
                    for (Allergen a : item.allergens) {
                        ImageView img = new ImageView(adapter.activity);
                        img.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dpToPx(20.0F), DimenUtils.dpToPx(20.0F)));
                        // setPadding takes raw pixels, not dp.
                        img.setPadding(4, 0, 4, 0);

                        // setTooltipText exists only from API 26 (O), so older devices show the
                        // icon alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            img.setTooltipText(a.tooltip);
                        }

                        img.setImageResource(a.drawableRes);
                        allergensBlock.addView(img);
                    }
                }

                if (!item.hasNoAttributes()) {
                    for (MenuItem2.MenuItemAttribute attr : item.getAttributes()) {
                        // Attributes are matched by their type bits: NEW and POPULAR switch on
                        // their fixed badges, and any other attribute becomes an icon after the
                        // allergens.
                        if (attr.getTypeBitSettings() == MenuItem2.MenuItemAttribute.NEW.getTypeBitSettings()) {
                            newBadge.setVisibility(View.VISIBLE);

                        } else if (attr.getTypeBitSettings() == MenuItem2.MenuItemAttribute.POPULAR.getTypeBitSettings()) {
                            hitBadge.setVisibility(View.VISIBLE);

                        } else {
                            ImageView img = new ImageView(adapter.activity);
                            img.setLayoutParams(new ViewGroup.LayoutParams(DimenUtils.dpToPx(20.0F), DimenUtils.dpToPx(20.0F)));
                            img.setPadding(4, 0, 4, 0);

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                img.setTooltipText(attr.getTooltip());
                            }
                            img.setImageResource(attr.getDrawableRes());
                            allergensBlock.addView(img);
                        }
                    }
                }
            } else {
                weightAttrBlock.setVisibility(View.GONE);
            }

            String name = TextUtils.isEmpty(item.name) ? "" : item.name.substring(0, 1);
            placeholderLabel.setText(name);

            // The button shows only while the presenter reports the store available now.
            addToCartButton.setVisibility(adapter.listener.isAvailableNow() ? View.VISIBLE : View.GONE);

    
            // A zero or negative price with related modifiers is shown as a from-price built from
            // getPriceWithModifiers; otherwise the plain price is shown.
            if (item.price.compareTo(BigDecimal.ZERO) <= 0 && !item.relatedModifiers.isEmpty()) {
                priceLabel.setText(adapter.activity.getString(R.string.from_price_item, FormatUtils.formatPriceWithCurrency(item.getPriceWithModifiers(), adapter.filters.currency, true)));
            } else {
                priceLabel.setText(FormatUtils.formatPriceWithCurrency(item.price, adapter.filters.currency, true));
            }

            // The points badge needs a positive quota and the hide-points setting turned off; a
            // null quota hides it.
            if (item.pointsQuota == null || item.pointsQuota.compareTo(BigDecimal.ZERO) <= 0 || AppSettings.getHidePointsLabel()) {
                pointsBadge.setVisibility(View.GONE);
            } else {
                pointsBadge.setVisibility(View.VISIBLE);
            }

            // BigDecimal.equals also compares scale, so 9.9 and 9.90 count as different prices
            // here.
            if (!item.price.equals(item.priceWithPromo)) {
                // A discounted item gets a struck-through price auto-sized between the 12 and 14
                // dimens, and the promo label is shown.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(priceLabel, adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_xxxsmall_12), adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_xxsmall_14), adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_autosize_granularity), 0);
                priceLabel.setPaintFlags(priceLabel.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                promoPriceLabel.setVisibility(View.VISIBLE);

                // A positive promo price is shown as it is; otherwise the label shows a from-price
                // taken from getMinimalPriceWithModifiers.
                if (item.priceWithPromo.compareTo(BigDecimal.ZERO) > 0) {
                    promoPriceLabel.setText(FormatUtils.formatPriceWithCurrency(item.priceWithPromo, adapter.filters.currency, true));
                } else {
                    promoPriceLabel.setText(adapter.activity.getString(R.string.from_price_item, FormatUtils.formatPriceWithCurrency(item.getMinimalPriceWithModifiers(), adapter.filters.currency, true)));
                }
            } else {
                // Without a promo, the price may grow up to the 20 dimen, the promo label is
                // emptied but keeps its visibility, and the strike-through flag is cleared,
                // undoing what a previous item may have set.
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(priceLabel, adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_xxxsmall_12), adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_medium_20), adapter.activity.getResources().getDimensionPixelSize(R.dimen.text_autosize_granularity), 0);
                promoPriceLabel.setText("");
                priceLabel.setPaintFlags(priceLabel.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }

            RequestCreator creator;
            // Both branches load the same image. The second one first shows the placeholder again,
            // because a reused view may still show the last item's bitmap. With no image id, the
            // pending load is cancelled and the drawable cleared.
            if (imageView.getDrawable() == null || !(imageView.getDrawable() instanceof BitmapDrawable)) {
                if (item.image != null && item.image.imageId != null) {
                    // Requests the image with size argument 120 and transparent placeholder and
                    // error images; PlaceholderTarget is given the letter label.
                    creator = ImageLoader.loadCropped(item.image.imageId, 120, true);
                    creator.placeholder(R.color.transparent);
                    creator.error(R.color.transparent);
                    creator.into(imageView, new PlaceholderTarget(placeholderLabel));
                } else {
                    ImageLoader.getPicasso().cancelRequest(imageView);
                    imageView.setImageDrawable(null);
                }
            } else {
                placeholderLabel.setVisibility(View.VISIBLE);
                if (item.image != null && item.image.imageId != null) {
                    creator = ImageLoader.loadCropped(item.image.imageId, 120, true);
                    creator.placeholder(R.color.transparent);
                    creator.error(R.color.transparent);
                    creator.into(imageView, new PlaceholderTarget(placeholderLabel));
                } else {
                    ImageLoader.getPicasso().cancelRequest(imageView);
                    imageView.setImageDrawable(null);
                }
            }
        }
    }
}
