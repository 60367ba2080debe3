/*
 * Builds the dependency graph for the news detail screen: the caller supplies a presenter factory
 * through the builder, and each inject call asks that factory for a presenter and stores it in the
 * fragment's presenter field.
 */
package app.news.di;

import news.detail.factory.NewsDetailPresenterFactory;
import news.detail.factory.NewsDetailPresenterProvider;
import app.news.ui2.NewsFragment;
import app.news.ui2.NewsFragmentMembersInjector;

import dagger.internal.Preconditions;

public final class DaggerNewsFragmentComponent implements NewsFragmentComponent
{
	private final NewsDetailPresenterFactory module;

	private DaggerNewsFragmentComponent(NewsDetailPresenterFactory newsDetailPresenterFactory)
	{
		this.module = newsDetailPresenterFactory;
	}

	public static Builder builder()
	{
		return new Builder();
	}

	private NewsFragment injectNewsFragment(NewsFragment instance)
	{
		// A presenter is requested from the module on every inject call; nothing in this class
		// caches it.
		NewsFragmentMembersInjector.injectPresenter(instance, NewsDetailPresenterProvider.proxyCreatePresenter(this.module));
		return instance;
	}

	@Override
	public void inject(NewsFragment newsFragment)
	{
		injectNewsFragment(newsFragment);
	}

	public static final class Builder
	{
		private NewsDetailPresenterFactory module;

		private Builder()
		{
		}

		public NewsFragmentComponent build()
		{
			// Throws if setModule was never called, so every built component holds a module.
			Preconditions.checkBuilderRequirement(module, NewsDetailPresenterFactory.class);

			return new DaggerNewsFragmentComponent(module);
		}

		public Builder setModule(NewsDetailPresenterFactory module)
		{
			Preconditions.checkNotNull(module);
			this.module = module;
			return this;
		}
	}
}
