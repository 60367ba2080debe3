package com.mirotra.customer.core.common.misc;

import com.mirotra.customer.core.common.network.Table;
import com.mirotra.customer.core.common.views.floorplan.TableButton;

/**
 * What a floor plan needs from its screen: where a table choice goes.
 */
public interface Settings {

    /**
     * A table was chosen; button is the table's view, or null when the choice came from a list.
     */
    void onTableSelected(TableButton button, Table table);
}
