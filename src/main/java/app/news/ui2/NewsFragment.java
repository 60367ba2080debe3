/*
 * Shows one news item's detail: image, title, an HTML body with links that need confirming, and
 * the publish date. onCreate reads the news id from the arguments, builds the component with a
 * presenter factory bound to this fragment and that id, and injects the presenter. onViewCreated
 * sets up the loading, content and error switcher and then asks the presenter to load. The
 * presenter reports back through showLoading, showNews and showError, which switch the visible
 * state.
 */
package app.news.ui2;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.analytics.Analytics;
import app.common.util.ActivityLauncher;
import app.common.util.DialogFactory;
import app.common.util.FormatUtils;
import app.common.util.ImageLoader;
import app.common.util.LoadingController;
import app.common.util.UrlLinkMovementMethod;
import app.news.di.DaggerNewsFragmentComponent;
import app.news.di.NewsFragmentComponent;
import news.detail.factory.NewsDetailPresenterFactory;
import news.detail.presenter.NewsDetailPresenter;
import news.detail.view.NewsDetailView;
import app.ui.base2.BaseFragment;

import com.squareup.picasso.RequestCreator;
import com.mirotra.customer.core.common.network.ApiHelper;
import com.mirotra.customer.core.news.network.model.NewsDetails;
import com.yumasoft.ypos.pizzeriyka.customer.R;

public class NewsFragment extends BaseFragment implements NewsDetailView
{
	private static final String TAG = "NewsFragment";

	private ImageView imageView;
	private TextView titleView;
	private TextView bodyView;
	private TextView dateView;
	private TextView errorLabel;

	private LoadingController stateLayout;

	NewsDetailPresenter presenter;

	private NewsFragmentComponent component;

	public static Fragment newInstance(String newsId)
	{
		Bundle args = new Bundle();
		args.putInt("layoutIdArg", R.layout.news_f);
		// This key must match the one read back in onCreate.
		args.putString("news_id", newsId);

		Fragment fragment = new NewsFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void showNews(NewsDetails news)
	{
		// A result that arrives after the view or activity is gone is dropped without touching any
		// view.
		if (!hasView() || getActivity() == null)
		{
			return;
		}

		if (news.imageId != null)
		{
			int imageMaxWidth = 300;
			// 300 is the maximum width passed to the loader. The same placeholder shows while
			// loading and when loading fails.
			RequestCreator creator = ImageLoader.loadCroppedNoDensity(news.imageId, imageMaxWidth, true);
			creator.placeholder(R.drawable.news_title_placeholder);
			creator.error(R.drawable.news_title_placeholder);
			creator.into(imageView);
		}
		else
		{
			ImageLoader.getPicasso()
					.load(R.drawable.news_title_placeholder)
					.into(imageView);
		}

		titleView.setText(news.title);

		if (news.body != null)
		{
			// From API 24 the overload with compact mode is used; older devices use the
			// single-argument form.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
			{
				bodyView.setText(Html.fromHtml(news.body, Html.FROM_HTML_MODE_COMPACT));
			}
			else
			{
				bodyView.setText(Html.fromHtml(news.body));
			}

			// Runs after the HTML text is set, so that plain web addresses, emails and phone
			// numbers in it also become links.
			Linkify.addLinks(bodyView, Linkify.ALL);

			UrlLinkMovementMethod.UrlClickListener listener = url -> {
				// A tapped link opens only if the user confirms the dialog.
				DialogFactory.showConfirmDialog(requireContext(), getString(R.string.confirm_go_to_url, url), () -> {
					ActivityLauncher.openUrl(getErrorHandler(), url);
				}, null);
				return true;
			};
			bodyView.setMovementMethod(new UrlLinkMovementMethod(listener));
		}
		else
		{
			bodyView.setVisibility(View.GONE);
		}

		if (news.publishDate != null)
		{
			dateView.setText(FormatUtils.formatDateOptionalUtc(news.publishDate, false));
			dateView.setVisibility(View.VISIBLE);
		}
		else
		{
			dateView.setVisibility(View.GONE);
		}

		stateLayout.showContent();
	}

	@Override
	public void showError(Throwable error)
	{
		stateLayout.showError();
		errorLabel.setText(ApiHelper.toErrorMessageForFragment(error, NewsFragment.this).getText());
	}

	@Override
	public void showLoading()
	{
		stateLayout.showLoading();
	}

	@Override
	protected void onViewReady(View view)
	{
		imageView = (ImageView) findView(R.id.news_image);

		bodyView = (TextView) findView(R.id.news_body);
		titleView = (TextView) findView(R.id.news_title);
		dateView = (TextView) findView(R.id.news_date);
		errorLabel = (TextView) findView(R.id.error_label);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		String newsId = null;
		Bundle args = getArguments();
		if (args != null)
		{
			newsId = args.getString("news_id");
		}

		// Builds the component only when this instance has none yet, then injects it, so presenter
		// is set before onViewCreated uses it.
		if (component == null)
		{
			component = DaggerNewsFragmentComponent
					.builder()
					.setModule(new NewsDetailPresenterFactory(NewsFragment.this, newsId))
					.build();
		}
		component.inject(this);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		stateLayout = new LoadingController.StateLayoutBuilder()
				.setLoadingView(view.findViewById(R.id.loading_ui))
				.setContentView(view.findViewById(R.id.content_ui))
				.setErrorView(view.findViewById(R.id.error_ui))
				.setInAnimation(R.anim.new_fade_in)
				.setOutAnimation(R.anim.new_fade_out)
				.build();

		Analytics.logPageStart("mirotra.customer.news.details");

		// Called last, after stateLayout exists, because the show methods drive stateLayout.
		presenter.loadDetails();
	}

	@Override
	protected String getLogTag()
	{
		return TAG;
	}

}
