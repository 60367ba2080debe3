/*
 * Shows countries with flag, name and calling code in a list, and supports fast scrolling by the
 * upper-cased first letter of each name. setCountries appends the entries and records where each
 * letter first occurs. It then rebuilds two parallel arrays of letters and start positions from
 * that record. The SectionIndexer methods read those arrays, and until setCountries runs they
 * report 0.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.yumasoft.ypos.pizzeriyka.customer.R;

import com.mirotra.customer.core.common.misc.CountryCallingCode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class CountryAdapter extends ArrayAdapter<CountryCallingCode> implements SectionIndexer {

    /**
     * A LinkedHashMap keeps insertion order, so the key and value arrays built from it line up
     * index by index and list letters in first-seen order.
     */
    private final HashMap<String, Integer> positionsBySection = new LinkedHashMap<>();
    private final int layoutResId;
    private String[] sections;
    private Integer[] sectionPositions;

    public CountryAdapter(Context context) {
        super(context, R.layout.country_li, android.R.id.text1);
        layoutResId = R.layout.country_li;
    }

    public void setCountries(List<CountryCallingCode> countries) {
        int position = 0;
        for (CountryCallingCode item : countries) {
            // An empty name makes substring throw. With Argentina, Armenia and Brazil, A maps to
            // position 0 and B to position 2.
            String section = item.name.substring(0, 1).toUpperCase(Locale.getDefault());
            if (!positionsBySection.containsKey(section))
                positionsBySection.put(section, position);
            position++;
            this.add(item);
        }
        sections = new String[positionsBySection.size()];
        sectionPositions = new Integer[positionsBySection.size()];
        positionsBySection.keySet().toArray(sections);
        positionsBySection.values().toArray(sectionPositions);
        notifyDataSetChanged();
    }


    @Override
    public int getPositionForSection(int section) {
        // Section 0 or below maps to the top, and an index past the end is clamped to the last
        // section; with three sections, 5 becomes 2.
        if (sections == null) return 0;
        if (section <= 0) return 0;
        if (section >= sections.length) section = sections.length - 1;
        return positionsBySection.get(sections[section]);
    }

    @Override
    public int getSectionForPosition(int position) {
        if (sectionPositions == null) return 0;
        // Scans from the last section backwards and returns the first one starting at or before
        // the position; with starts [0, 2, 5], position 3 gives section 1.
        for (int i = sectionPositions.length - 1; i >= 0; i--) {
            if (position >= sectionPositions[i]) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(layoutResId, parent, false);
        }

        TextView countryName = (TextView) convertView.findViewById(R.id.text1);
        TextView countryCode = (TextView) convertView.findViewById(R.id.text2);

        CountryCallingCode country = getItem(position);
        // The item layout is inflated only when there is no recycled view to reuse; both text
        // views are rewritten on every call so stale content never shows.
        countryName.setText(country.flag + " " + country.name);
        countryCode.setText("+" + country.callingCode);

        return convertView;
    }
}
