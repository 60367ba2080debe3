/*
 * Lists news in a paged RecyclerView with pull-to-refresh and opens the detail screen for a tapped
 * item. The view model supplies the paged data, an overall network state and a per-load error. The
 * fragment maps the state onto the loading, content, empty or error views and the swipe spinner.
 * Swipe refresh and the empty-state button call runPrimaryAction. The error screen's try-again
 * button and the adapter's retry call runSecondaryAction.
 */
package app.news.ui2;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.paging.PagedList;

import app.ui.adapter.OnItemSelectedListener;
import app.common.util.ActivityLauncher;
import app.common.util.LoadingController;
import app.news.ui.NewsAdapter;
import news.list.viewmodel.NewsListViewModel;
import app.ui.base.DrawerActivity;
import app.ui.base2.BaseFragment;

import com.mirotra.customer.core.common.network.NetworkState;
import com.mirotra.customer.core.news.network.model.NewsListItem;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class NewsListFragment extends BaseFragment implements OnItemSelectedListener
{
	private static final String TAG = "NewsListFragment";
	private NewsListViewModel viewModel;

	private LoadingController stateLayout;

	private TextView errorLabel;

	private TextView emptyLabel;

	private Button tryAgainButton;

	private SwipeRefreshLayout refreshLayout;
	private NewsAdapter adapter;

	private void observeState()
	{
		// RUNNING and SUCCESS are matched by identity and failed states by isFailed. Any other
		// state leaves the views as they are.
		viewModel.message.observe(NewsListFragment.this, (state) -> {
			//Loading
			if (state == NetworkState.RUNNING)
			{
				refreshLayout.setRefreshing(true);
				stateLayout.showLoading();
			}
			//Loaded
			else if (state == NetworkState.SUCCESS)
			{
				refreshLayout.setRefreshing(false);

				// Reads the list's current value to choose the screen. Null or zero items, for
				// example an empty first page, show the empty view instead of the list.
				PagedList<NewsListItem> data = viewModel.data.getValue();
				if (data == null || data.size() == 0)
				{
					stateLayout.showEmpty();
				}
				else
				{
					stateLayout.showContent();
				}
			}
			//Error
			else if (state.isFailed())
			{
				refreshLayout.setRefreshing(false);
				stateLayout.showError();
				String errorMessage = state.message;
				errorLabel.setText(errorMessage);
			}
		});
	}

	private void setupList(RecyclerView newsList)
	{
		adapter = new NewsAdapter(this);
		// A retry from the list rows goes through the same secondary action as the error screen's
		// button.
		adapter.retryAction = () -> viewModel.runSecondaryAction();

		newsList.setAdapter(adapter);
		newsList.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));

		viewModel.data.observe(NewsListFragment.this, (data) -> {
			adapter.submitList(data);
		});

		// Per-load errors go to the adapter, not to the whole-screen state.
		viewModel.error.observe(NewsListFragment.this, (error) -> adapter.setLoadState(error));
	}

	public static Fragment newInstance()
	{
		Fragment fragment = new NewsListFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("layoutIdArg", R.layout.news_f_list);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onItemSelected(int position)
	{
		NewsListItem newsListItem = adapter.getItemAt(position);
		// getItemAt can return null, and the tap is then ignored.
		if (newsListItem == null)
			return;

		ActivityLauncher.openNews(getActivity(), newsListItem.newsId, newsListItem.title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Scoped to this fragment, so the same view model instance survives the fragment's
		// configuration changes.
		viewModel = new ViewModelProvider(this).get(NewsListViewModel.class);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		DrawerActivity callbacks = getCallbacks();
		callbacks.setupToolbar((Toolbar) view.findViewById(R.id.app_toolbar));
		callbacks.setTitle(R.string.newsActivityTitle);

		RecyclerView newsList = (RecyclerView) view.findViewById(R.id.newsList);

		errorLabel = view.findViewById(R.id.error_label);

		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
		refreshLayout.setOnRefreshListener(() -> viewModel.runPrimaryAction());

		view.findViewById(R.id.try_again_button).setOnClickListener((v) -> viewModel.runSecondaryAction());

		emptyLabel = view.findViewById(R.id.empty_label);
		emptyLabel.setText(R.string.news_empty);

		ImageView emptyIcon = view.findViewById(R.id.empty_icon);
		emptyIcon.setImageResource(R.drawable.ic_news_empty);

		tryAgainButton = view.findViewById(R.id.empty_button);
		tryAgainButton.setText(R.string.try_again);
		tryAgainButton.setOnClickListener((v) -> viewModel.runPrimaryAction());

		stateLayout = new LoadingController.StateLayoutBuilder()
				.setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(newsList)
				.setErrorView(view.findViewById(R.id.error_ui))
				.setEmptyView(view.findViewById(R.id.empty_ui))
				.setInAnimation(R.anim.new_fade_in)
				.setOutAnimation(R.anim.new_fade_out)
				.build();

		// Runs after stateLayout, refreshLayout and errorLabel are assigned, because the observers
		// use them as soon as values arrive.
		setupList(newsList);
		observeState();
	}

	@Override
	protected String getLogTag()
	{
		return TAG;
	}
}
