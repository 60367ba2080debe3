/*
 * Contract for filling in a PromoFragment's dependencies; PromoDetailsInjector implements it.
 */
package promo.inject.component;

import app.promo.list.PromoFragment;

public interface PromoMembersInjector {
    void inject(final PromoFragment instance);
}
