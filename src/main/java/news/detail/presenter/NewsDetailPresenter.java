package news.detail.presenter;

import com.mirotra.customer.core.common.application.Application;
import com.mirotra.customer.core.news.network.model.NewsDetails;

import i.e_2;

/**
 * Keeps the loaded details so repeated loads of the same news id skip the network.
 */
public class NewsDetailPresenter {

    private final String newsId;
    private final news.detail.view.NewsDetailView view;
    private NewsDetails loadedNews;

    public NewsDetailPresenter(news.detail.view.NewsDetailView view, String newsId) {
        this.view = view;
        this.newsId = newsId;
    }

    /* Emits the cached details if present, otherwise loads and caches them */
    private e_2<NewsDetails> observeNews() {
        // A cached value is emitted without completing the stream, while a fresh load emits and
        // then completes.
        return e_2.h(newsEmitter -> {
            if (loadedNews != null) {
                newsEmitter.f(loadedNews);
                return;
            }
            // Network errors go to the emitter's error path and leave loadedNews unset, so the
            // next call retries.
            Application.getComponent().getNewsApi().getNewsDetails(newsId).w(response -> {
                loadedNews = response.data;
                newsEmitter.f(loadedNews);
                newsEmitter.onCompleted();
            }, newsEmitter::e);
        });
    }

    /**
     * The loading state is shown first; showNews or showError is expected to replace it.
     */
    public void loadDetails() {
        this.view.showLoading();
        observeNews().T(this.view::showNews, this.view::showError);
    }
}
