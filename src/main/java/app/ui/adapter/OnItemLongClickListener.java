/*
 * Callback for a long press on a list entry, given its position.
 */
package app.ui.adapter;

public interface OnItemLongClickListener {
    void onItemLongClick(int position);
}
