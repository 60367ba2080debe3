/*
 * Callback for a selected, removed or moved position, given as an int index.
 */
package com.mirotra.customer.core.common.misc;

public interface IndexListener {
    void onIndexSelected(int index);
    void onIndexRemoved(int index);
    void onIndexMoved(int index);
}
