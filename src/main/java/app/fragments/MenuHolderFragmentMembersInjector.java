/*
 * Injects the fragment's presenter and repository by assigning its package-private fields
 * directly, using one Provider per field. injectMembers calls the two static setters, repository
 * first.
 */
package app.fragments;

import app.order.local.OrderModel;
import app.store.menu.presenter.StoreMenuPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MenuHolderFragmentMembersInjector implements MembersInjector<MenuHolderFragment> {
    private final Provider<OrderModel> repositoryProvider;

    private final Provider<StoreMenuPresenter> presenterProvider;

    public MenuHolderFragmentMembersInjector(Provider<OrderModel> repositoryProvider, Provider<StoreMenuPresenter> presenterProvider) {
        this.repositoryProvider = repositoryProvider;
        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<MenuHolderFragment> create(Provider<OrderModel> repositoryProvider, Provider<StoreMenuPresenter> presenterProvider) {
        return new MenuHolderFragmentMembersInjector(repositoryProvider, presenterProvider);
    }

    /**
     * Each call fetches new values from the providers, so the fragment receives whatever instance
     * each provider supplies at that moment.
     */
    @Override
    public void injectMembers(MenuHolderFragment instance) {
        injectRepository(instance, repositoryProvider.get());
        injectPresenter(instance, presenterProvider.get());
    }

    /**
     * Direct field writes only compile because this class shares MenuHolderFragment's package and
     * the fields are not private.
     */
    public static void injectRepository(MenuHolderFragment instance, OrderModel repository) {
        instance.repository = repository;
    }

    public static void injectPresenter(MenuHolderFragment instance, StoreMenuPresenter presenter) {
        instance.presenter = presenter;
    }
}
