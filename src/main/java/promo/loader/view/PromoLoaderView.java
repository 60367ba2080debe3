/*
 * Callbacks PromoLoader drives: progress, the loaded promo, errors and completion of applying it.
 */
package promo.loader.view;

import com.mirotra.customer.core.promo.network.model.PromoAward;

public interface PromoLoaderView {
    void showPromo(final PromoAward p);
    void showError(final Throwable t);
    void showProgress();
    void finishApply();
}
