/*
 * Mutable row model for a filter list whose type is fixed at construction. The position-only
 * constructor makes a HEADER and the callback one a BUTTON. The sort-style one makes a ROW, and
 * the subtitle ones make a ROW or SWITCH depending on their checked flag. The factories make a ROW
 * with values or a SLIDER. Fields are public so builders and the tap handler read and set them
 * directly. equals and hashCode cover a subset of fields, while sameAs also compares subtitle,
 * values and selected.
 */
package app.filter.view;

import app.ui.filter.FilterAdapter.FilterRowType;

import java.util.List;

import rx.functions.Action0;

public class FilterItem {
    public String title;
    public String subtitle;
    public List<String> values;
    public Action0 callback;
    public String filterValue;
    /**
     * Boxed and left null by the header and button constructors. FilterItemProvider.isItemChecked
     * reads it as the row's state before the tap.
     */
    public Boolean selected;
    /**
     * FilterItemProvider passes string resource ids in this slot. The filterValue constructor
     * leaves it at 0.
     */
    public int position;
    /**
     * False sends a tap to the sort-order branch of isItemChecked. The sort-style and button
     * constructors set it false, and the other constructors and factories set it true.
     */
    public Boolean enabled;
    /**
     * True marks a switch: the subtitle constructors turn it into the SWITCH type.
     */
    public Boolean checked;
    public Boolean visible;
    /**
     * Handed to DistanceFilter together with title when a sort row is tapped. The rating row sets
     * it true and the distance row false.
     */
    public boolean negate;
    public final FilterRowType type;

    /**
     * Compares position, negate, enabled, checked, visible, title, filterValue and type. It
     * ignores subtitle, values, selected and callback, so a row whose selection toggled still
     * equals its old copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        FilterItem that = (FilterItem) o;

        if (position != that.position) return false;
        if (negate != that.negate) return false;
        if (enabled != null ? !enabled.equals(that.enabled) : that.enabled != null) return false;
        if (checked != null ? !checked.equals(that.checked) : that.checked != null) return false;
        if (visible != null ? !visible.equals(that.visible) : that.visible != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (filterValue != null ? !filterValue.equals(that.filterValue) : that.filterValue != null)
            return false;
        return type == that.type;

    }

    /**
     * Adds subtitle, values and selected to the checks equals makes. Two items can therefore be
     * equal yet not sameAs, for example one row before and after selected flips from false to
     * true.
     */
    public boolean sameAs(final Object o) {
        if (this == o) return true;

        if (o == null || getClass() != o.getClass()) return false;

        FilterItem that = (FilterItem) o;

        if (position != that.position) return false;
        if (negate != that.negate) return false;
        if (enabled != null ? !enabled.equals(that.enabled) : that.enabled != null) return false;
        if (checked != null ? !checked.equals(that.checked) : that.checked != null) return false;
        if (visible != null ? !visible.equals(that.visible) : that.visible != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (filterValue != null ? !filterValue.equals(that.filterValue) : that.filterValue != null)
            return false;
        if (type != that.type) return false;
        if (subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null)
            return false;
        if (values != null ? !values.equals(that.values) : that.values != null) return false;
        return selected != null ? selected.equals(that.selected) : that.selected == null;
    }

    /**
     * Folds in exactly the fields equals compares using the 31 multiplier, so equal items hash
     * alike. Null fields count as 0 and negate as 1 or 0.
     */
    @Override
    public int hashCode() {
        int result = enabled != null ? enabled.hashCode() : 0;
        result = 31 * result + (checked != null ? checked.hashCode() : 0);
        result = 31 * result + (visible != null ? visible.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (filterValue != null ? filterValue.hashCode() : 0);
        result = 31 * result + position;
        result = 31 * result + (negate ? 1 : 0);
        result = 31 * result + (type != null ? type.hashCode() : 0);
        return result;
    }

    /**
     * Called only by the factories, which fill the remaining fields themselves.
     */
    private FilterItem(final FilterRowType type) {
        this.type = type;
    }

    public FilterItem(final int position) {
        this.position = position;
        this.type = FilterRowType.HEADER;
    }

    /**
     * Button rows start disabled, unchecked and invisible, with selected left null.
     */
    public FilterItem(final Action0 callback, final int position) {
        this.callback = callback;
        this.position = position;
        this.enabled = false;
        this.checked = false;
        this.visible = false;
        this.type = FilterRowType.BUTTON;
    }

    /**
     * Always a ROW with enabled false, which routes its taps to the sort branch of isItemChecked.
     */
    public FilterItem(
        final String title,
        final boolean negate,
        final Boolean selected,
        final int position
    ) {
        this.title = title;
        this.negate = negate;
        this.selected = selected;
        this.position = position;
        this.type = FilterRowType.ROW;
        this.enabled = false;
        this.checked = false;
        this.visible = false;
    }

    /**
     * Carries a filterValue instead of a position, so position stays 0. Passing checked as true
     * yields a SWITCH.
     */
    public FilterItem(
        final String title,
        final String subtitle,
        final Boolean selected,
        final boolean checked, final String filterValue
    ) {
        this.title = title;
        this.subtitle = subtitle;
        this.filterValue = filterValue;
        this.enabled = true;
        this.checked = checked;
        this.visible = false;
        this.selected = selected;
        this.type = checked ? FilterRowType.SWITCH : FilterRowType.ROW;
    }

    public FilterItem(
        final String title,
        final String subtitle,
        final Boolean selected,
        final boolean checked,
        final int position
    ) {
        this.title = title;
        this.subtitle = subtitle;
        this.selected = selected;
        this.position = position;
        this.enabled = true;
        this.checked = checked;
        this.visible = false;
        this.type = checked ? FilterRowType.SWITCH : FilterRowType.ROW;
    }

    /**
     * Always a plain ROW; the chained assignment sets both checked and visible to false.
     */
    public FilterItem(
        final String title,
        final String subtitle,
        final Boolean selected,
        final int position
    ) {
        this.title = title;
        this.subtitle = subtitle;
        this.selected = selected;
        this.position = position;
        this.enabled = true;
        this.visible = this.checked = false;
        this.type = FilterRowType.ROW;
    }

    /**
     * Unlike the constructor-built rows, which all start invisible, this ROW carries a value list
     * and is visible.
     */
    public static FilterItem createRow(final String title, final List<String> values, final Boolean first, final int position) {
        final FilterItem filter = new FilterItem(FilterRowType.ROW);
        filter.title = title;
        filter.values = values;
        filter.selected = first;
        filter.position = position;
        filter.enabled = true;
        filter.checked = false;
        filter.visible = true;
        return filter;
    }

    /**
     * Enabled with no subtitle, the combination isItemChecked answers by removing every condition
     * for the title.
     */
    public static FilterItem createSlider(final String title, final int position) {
        final FilterItem provider = new FilterItem(FilterRowType.SLIDER);
        provider.title = title;
        provider.position = position;
        provider.enabled = true;
        provider.visible = provider.checked = false;
        return provider;
    }
}
