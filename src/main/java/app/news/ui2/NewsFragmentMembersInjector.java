package app.news.ui2;

import news.detail.presenter.NewsDetailPresenter;

import d.a_2;

/**
 * Sets the fragment's package-private presenter field from a provider.
 */
public final class NewsFragmentMembersInjector implements a_2<NewsFragment>
{
	private final e.a.a_2<NewsDetailPresenter> presenterProvider;

	public NewsFragmentMembersInjector(e.a.a_2<NewsDetailPresenter> presenterProvider)
	{
		this.presenterProvider = presenterProvider;
	}

	public static a_2<NewsFragment> create(e.a.a_2<NewsDetailPresenter> presenterProvider)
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

	/**
	 * Untyped entry point; it casts, so a non-NewsFragment argument throws ClassCastException.
	 */
	public void c(Object instance)
	{
		injectMembers((NewsFragment) instance);
	}
}
