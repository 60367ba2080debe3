/*
 * Provider of NewsService: get passes the module stored at construction to the static
 * provideNewsApi, which returns whatever AppModule.provideNewsApi builds.
 */
package com.mirotra.customer.core.common.application.di;

import com.mirotra.customer.core.news.network.NewsService;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class NewsApiFactory implements Provider<NewsService> {

    private final AppModule component;

    public NewsApiFactory(AppModule component) {
        this.component = component;
    }

    public static NewsApiFactory create(AppModule component) {
        return new NewsApiFactory(component);
    }

    public static NewsService provideNewsApi(AppModule instance) {
        // Nothing is cached here, so whether one service is shared depends on the module; a null
        // result fails with NullPointerException.
        return Preconditions.checkNotNull(instance.provideNewsApi(), "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public NewsService get() {
        return provideNewsApi(component);
    }
}
