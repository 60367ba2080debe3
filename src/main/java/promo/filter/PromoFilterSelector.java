/*
 * Lists the selector keys that promo filter conditions are stored under, each paired with a string
 * resource used as its section title.
 */
package promo.filter;

import com.yumasoft.ypos.pizzeriyka.customer.R;

public enum PromoFilterSelector {
    NAME("Name", R.string.promo_filter_selector_name),
    DESCRIPTION("Description", R.string.promo_filter_selector_description),
    STORE_ID("StoreId", R.string.promo_filter_selector_store_id),
    OPENING_TIME("OpeningDate", R.string.promo_filter_selector_open_time),
    SERVICE_TYPES("ServiceType", R.string.promo_filter_selector_service_types),
    RATING("Rating", R.string.promo_filter_selector_rating),
    AWARD_TYPE("AwardType", R.string.promo_filter_selector_award_type);

    /**
     * The exact text is what conditions are stored and looked up under, and OPENING_TIME's is
     * compared with a tapped row's title.
     */
    public final String selectorValue;
    public final int nameRes;

    PromoFilterSelector(String selectorValue, int nameRes) {
        this.selectorValue = selectorValue;
        this.nameRes = nameRes;
    }
}
