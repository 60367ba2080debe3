/*
 * Holds a view and a news id, and builds a new NewsDetailPresenter for them on each
 * createPresenter call, for use by NewsDetailPresenterProvider.
 */
package news.detail.factory;

import news.detail.presenter.NewsDetailPresenter;

public class NewsDetailPresenterFactory {

    private final news.detail.view.NewsDetailView view;
    private final String newsId;

    public NewsDetailPresenterFactory(news.detail.view.NewsDetailView view, String newsId) {
        this.view = view;
        this.newsId = newsId;
    }

    NewsDetailPresenter createPresenter() {
        NewsDetailPresenter presenter = new NewsDetailPresenter(view, newsId);
        return presenter;
    }
}
