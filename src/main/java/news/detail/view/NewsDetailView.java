/*
 * Callbacks a news detail screen implements for loading, loaded details or an error.
 */
package news.detail.view;

import com.mirotra.customer.core.news.network.model.NewsDetails;

public interface NewsDetailView {

    void showNews(NewsDetails news);

    void showError(Throwable throwable);

    void showLoading();
}
