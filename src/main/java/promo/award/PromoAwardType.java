/*
 * Enumerates promo award types, each tied to a wire code that Gson maps through @SerializedName, a
 * title string resource and a template string resource; the promo filter screen reads the codes
 * and titles to build its award rows.
 */
package promo.award;

import com.google.gson.annotations.SerializedName;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public enum PromoAwardType {
    @SerializedName("1") PRICE_REDUCTION("1", R.string.award_price_discount, R.string.award_price_discount_templ),
    @SerializedName("2") PERCENT_REDUCTION("2", R.string.award_price_discount, R.string.award_price_discount_templ),
    @SerializedName("3") SPECIFIER_PRICE("3", R.string.award_specifier_price, R.string.award_specifier_price),
    @SerializedName("4") POINTS("4", R.string.award_points, R.string.award_points),
    @SerializedName("5") FREE_ITEMS("5", R.string.award_free_items, R.string.award_free_items_templ),
    @SerializedName("6") FREE_ITEMS_TO_CHOOSE("6", R.string.award_free_items, R.string.award_free_items_templ);

    public final String filterValue;
    public final int nameRes;
    public final int templateRes;

    PromoAwardType(String value, int titleRes, int templRes) {
        filterValue = value;
        nameRes = titleRes;
        templateRes = templRes;
    }
}
