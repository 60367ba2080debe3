/*
 * Supplies NewsDetailPresenter instances through the javax.inject Provider interface by asking the
 * wrapped factory for a new presenter on every get call.
 */
package news.detail.factory;

import dagger.internal.Preconditions;

import javax.inject.Provider;

import news.detail.presenter.NewsDetailPresenter;

public final class NewsDetailPresenterProvider implements Provider {
  private final NewsDetailPresenterFactory factory;

  public NewsDetailPresenterProvider(NewsDetailPresenterFactory factory) {
    this.factory = factory;
  }

  @Override
  public NewsDetailPresenter get() {
    NewsDetailPresenter instance = proxyCreatePresenter(factory);
    return instance;
  }

  public static NewsDetailPresenterProvider create(NewsDetailPresenterFactory factory) {
    return new NewsDetailPresenterProvider(factory);
  }

  public static NewsDetailPresenter proxyCreatePresenter(NewsDetailPresenterFactory instance) {
    NewsDetailPresenter presenter = instance.createPresenter();
    // A null presenter from the factory makes checkNotNull throw a NullPointerException with this
    // message instead of returning it.
    Preconditions.checkNotNull(presenter, "Cannot return null from a non-@Nullable @Provides method");
    return presenter;
  }
}
