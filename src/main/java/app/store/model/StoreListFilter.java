/*
 * A store filter kept under a fixed key, differing from the base only in how active conditions are
 * counted.
 */
package app.store.model;

public class StoreListFilter extends StoreFilter {

    public static final String STORE_FILTER_KEY = "store_filter";

    public StoreListFilter() {
        super(STORE_FILTER_KEY);
    }

    /**
     * Name, polyline and favorite conditions are not counted; a non-default distance counts as one.
     */
    @Override
    public int getConditionCount() {
        int result = conditions.size();
        if (findCondition(StoreFilterSelector.NAME) != null) {
            result--;
        }
        if (findCondition(StoreFilterSelector.POLYLINE) != null) {
            result--;
        }
        if (findCondition(StoreFilterSelector.FAVORITE) != null) {
            result--;
        }
        // Example: NAME, CITY and RATING conditions with a non-default distance give 3 − 1 + 1 =
        // 3.
        result += isDefaultDistance() ? 0 : 1;
        return result;
    }
}
