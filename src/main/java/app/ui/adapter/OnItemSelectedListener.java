/*
 * Callback that receives the position of a selected list entry.
 */
package app.ui.adapter;

public interface OnItemSelectedListener {
    void onItemSelected(int position);
}
