/*
 * Shows the paged message list inside a drawer activity and switches between loading, content,
 * empty and error views according to the view model's state. The view model is created in
 * onCreate, before onViewCreated wires the views to it. Pull-to-refresh and the empty-state button
 * run the primary action, while the try-again button and the adapter's retry run the secondary
 * action. viewModel.message drives the whole-screen state, viewModel.data feeds the adapter, and
 * viewModel.error is handed to the adapter as its load state.
 */
package app.messages.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.paging.PagedList;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.common.util.LoadingController;
import app.messages.ui.MessagesAdapter;
import app.messages.viewmodel.MessagesListViewModel;
import app.ui.base.DrawerActivity;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.messages.network.model.Message;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class MessagesListFragment extends BaseFragment {
    private static final String TAG = "MessagesListFragment";
    private LoadingController stateLayout;
    private SwipeRefreshLayout refreshLayout;
    private MessagesListViewModel viewModel;
    private MessagesAdapter adapter;
    private TextView errorLabel;
    private TextView emptyLabel;
    private Button emptyButton;

    public MessagesListFragment() {
    }

    @Override
    protected String getLogTag() {
        return TAG;
    }

    /**
     * The layout is not inflated here; its id travels in the fragment arguments under the key
     * layoutIdArg.
     */
    public static Fragment newInstance() {
        Fragment fragment = new MessagesListFragment();
        Bundle args = new Bundle();
        args.putInt("layoutIdArg", R.layout.messages_f_list);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained through ViewModelProvider scoped to this fragment, so the same instance and its
        // paged data survive configuration changes.
        viewModel = new ViewModelProvider(this).get(MessagesListViewModel.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The toolbar and title are set up on the host activity, which is used as a
        // DrawerActivity.
        DrawerActivity activity = getCallbacks();
        activity.setupToolbar((Toolbar) view.findViewById(R.id.app_toolbar));
        activity.setTitle(R.string.messagesActivityTitle);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.messagesList);

        errorLabel = (TextView) view.findViewById(R.id.error_label);

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
        // A pull-to-refresh triggers the primary action, which in the view model invalidates the
        // current source and starts over from the first page.
        refreshLayout.setOnRefreshListener(() -> {
            viewModel.runPrimaryAction();
        });

        view.findViewById(R.id.try_again_button).setOnClickListener(v -> {
            viewModel.runSecondaryAction();
        });

        emptyLabel = (TextView) view.findViewById(R.id.empty_label);
        // The shared empty-state views are filled with message-specific text, icon and a try-again
        // caption.
        emptyLabel.setText(R.string.messages_label_empty);
        ImageView emptyIcon = (ImageView) view.findViewById(R.id.empty_icon);
        emptyIcon.setImageResource(R.drawable.ic_messages_empty);
        emptyButton = (Button) view.findViewById(R.id.empty_button);
        emptyButton.setText(R.string.try_again);
        emptyButton.setOnClickListener(v -> {
            viewModel.runPrimaryAction();
        });

        // The list itself is the content view, and the controller swaps between the four views
        // using the fade animations.
        stateLayout = new LoadingController.StateLayoutBuilder()
                .setLoadingView(view.findViewById(R.id.loading_ui)).setContentView(list)
                .setErrorView(view.findViewById(R.id.error_ui))
                .setEmptyView(view.findViewById(R.id.empty_ui))
                .setInAnimation(R.anim.new_fade_in).setOutAnimation(R.anim.new_fade_out)
                .build();

        setupList(list);

        observeState();
    }

    private void observeState() {
        viewModel.message.observe(this, networkState -> {
            // While loading, both the swipe spinner and the loading view are shown.
            if (networkState == NetworkState.RUNNING) {
                refreshLayout.setRefreshing(true);
                stateLayout.showLoading();
            } else if (networkState == NetworkState.SUCCESS) {
                refreshLayout.setRefreshing(false);
                // On success, the choice between empty and content is made from the PagedList held
                // at that moment. A null list or size zero shows the empty view.
                PagedList<Message> list = viewModel.data.getValue();
                if (list == null || list.size() == 0) {
                    stateLayout.showEmpty();
                } else {
                    stateLayout.showContent();
                }
            } else {
                // A state that is not running, not success and not failed leaves the screen as it
                // is.
                if (networkState.isFailed()) {
                    refreshLayout.setRefreshing(false);
                    stateLayout.showError();
                    errorLabel.setText(networkState.message);
                }
            }
        });
    }

    private void setupList(RecyclerView view) {
        adapter = new MessagesAdapter(getErrorHandler());
        // A retry from inside the list runs the secondary action, which retries the failed page
        // load.
        adapter.retryAction = () -> viewModel.runSecondaryAction();

        view.setAdapter(adapter);
        view.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Each new PagedList is submitted to the adapter, which diffs it against the previous one.
        viewModel.data.observe(this, list -> adapter.submitList(list));
        viewModel.error.observe(this, networkState -> adapter.setLoadState(networkState));
    }
}
