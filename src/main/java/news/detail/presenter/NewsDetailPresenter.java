/*
 * Loads one news item's details through the news API and hands them to the view. It keeps the
 * first result, so later loads skip the network.
 */
package news.detail.presenter;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.news.network.model.NewsDetails;

import rx.Observable;

public class NewsDetailPresenter {

    private final String newsId;
    private final news.detail.view.NewsDetailView view;
    private NewsDetails loadedNews;

    public NewsDetailPresenter(news.detail.view.NewsDetailView view, String newsId) {
        this.view = view;
        this.newsId = newsId;
    }

    /* Emits the cached details if present, otherwise loads and caches them */
    private Observable<NewsDetails> observeNews() {
        // The body runs again for each subscription. On a cached hit it only emits the value,
        // while a network load also completes the stream or forwards its error.
        return Observable.create(newsEmitter -> {
            if (loadedNews != null) {
                newsEmitter.onNext(loadedNews);
                return;
            }
            Application.getComponent().getNewsApi().getNewsDetails(newsId).subscribe(response -> {
                loadedNews = response.result;
                newsEmitter.onNext(loadedNews);
                newsEmitter.onCompleted();
            }, newsEmitter::onError);
        });
    }

    public void loadDetails() {
        // The loading state is shown before subscribing; showNews and showError then get the
        // result, with no schedulers applied here.
        this.view.showLoading();
        observeNews().subscribe(this.view::showNews, this.view::showError);
    }
}
