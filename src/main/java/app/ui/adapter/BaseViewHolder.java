/*
 * Base RecyclerView holder that runs the onInitView hook from its constructor and offers helpers
 * to find child views and to set or clear click handling.
 */
package app.ui.adapter;

import android.view.View;

import androidx.annotation.IdRes;
import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View layout) {
        super(layout);
        // Runs before any subclass constructor body or field initialisers, so a subclass field
        // given an initialiser would overwrite what onInitView assigned.
        onInitView();
    }

    protected <T extends View> T findView(@IdRes int id) {
        return itemView.findViewById(id);
    }

    protected void setClickListenerById(@IdRes int id, View.OnClickListener clickListener) {
        setClickListener(itemView.findViewById(id), clickListener);
    }

    protected void setClickListener(View view, View.OnClickListener clickListener) {
        view.setOnClickListener(clickListener);
    }

    protected void disableClickById(@IdRes int id) {
        disableClick(itemView.findViewById(id));
    }

    /**
     * Clearing the listener first matters because setting a listener, even null, marks the view
     * clickable again.
     */
    protected void disableClick(View view) {
        setClickListener(view, null);
        view.setClickable(false);
    }

    protected void onInitView() {
    }

}
