/*
 * Footer row for paged lists. It shows a progress bar while loading, and error text plus an
 * optional retry button after a failure. Each view is null-checked, so a layout may omit any of
 * them. LoadingCell claims any NetworkState item; its bindViewHolder does nothing because
 * PagingCellAdapter calls bind directly with its retry action.
 */
package app.ui.cells;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mirotra.customer.core.common.network.NetworkState;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class LoadingViewHolder extends RecyclerView.ViewHolder {
    private ProgressBar progressBar;
    private Button retryButton;
    private TextView errorText;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.loading_ui);
        retryButton = itemView.findViewById(R.id.pagination_tryAgain);
        errorText = itemView.findViewById(R.id.pagination_error);
    }

    public void bind(NetworkState networkState, Runnable retryAction) {
        if (progressBar != null) {
            // Visible only for RUNNING. A null state hides it.
            progressBar.setVisibility(toVisibility(networkState == NetworkState.RUNNING));
        }
        if (retryButton != null) {
            if (retryAction != null) {
                retryButton.setOnClickListener(v -> retryAction.run());
            } else {
                // Cleared so that a recycled holder does not keep an earlier retry action.
                retryButton.setOnClickListener(null);
            }
            // Example: a failed state with a null action shows the error text but keeps the button
            // hidden.
            retryButton.setVisibility(toVisibility(retryAction != null && networkState != null && networkState.isFailed()));
        }
        if (errorText != null) {
            errorText.setVisibility(toVisibility(networkState != null && networkState.isFailed()));
            // Text is replaced only when the message is non-empty, so an empty message leaves the
            // previous text in place.
            if (networkState != null && networkState.isFailed() && !TextUtils.isEmpty(networkState.message)) {
                errorText.setText(networkState.message);
            }
        }
    }

    private int toVisibility(boolean constraint) {
        return constraint ? View.VISIBLE : View.GONE;
    }

    public static class LoadingCell extends Cell<NetworkState, LoadingViewHolder> {
        @Override
        public boolean matchesItem(int position, Object item) {
            // Matches by type alone, whatever the position.
            return item instanceof NetworkState;
        }

        @Override
        public LoadingViewHolder createViewHolder(ViewGroup parent) {
            return new LoadingViewHolder(inflateView(parent));
        }

        @Override
        public void bindViewHolder(@NonNull LoadingViewHolder holder, @NonNull NetworkState item) {
        }

        @Override
        public int getLayoutId() {
            return R.layout.loading_li;
        }

        @Override
        public int getViewType() {
            // The layout id doubles as the view type.
            return R.layout.loading_li;
        }
    }
}
