/*
 * Sets a NewsFragment's presenter, either from a provider or from a value passed in directly. The
 * field is package-private so that this class in the same package can write it.
 */
package app.news.ui2;

import news.detail.presenter.NewsDetailPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NewsFragmentMembersInjector implements MembersInjector<NewsFragment>
{
	private final Provider<NewsDetailPresenter> presenterProvider;

	public NewsFragmentMembersInjector(Provider<NewsDetailPresenter> presenterProvider)
	{
		this.presenterProvider = presenterProvider;
	}

	public static MembersInjector<NewsFragment> create(Provider<NewsDetailPresenter> presenterProvider)
	{
		return new NewsFragmentMembersInjector(presenterProvider);
	}

	public static void injectPresenter(NewsFragment instance, NewsDetailPresenter presenter)
	{
		instance.presenter = presenter;
	}

	public void injectMembers(NewsFragment instance)
	{
		injectPresenter(instance, presenterProvider.get());
	}

	public void c(Object instance)
	{
		// Casts without a check, so an argument that is not a NewsFragment throws
		// ClassCastException.
		injectMembers((NewsFragment) instance);
	}
}
