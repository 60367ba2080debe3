/*
 * Adapts SourceFactory to the javax.inject Provider interface: get() delegates to provideChecked,
 * which calls create() once and returns the view only if it is non-null.
 */
package app.provide.factory;

import dagger.internal.Preconditions;
import javax.inject.Provider;
import order.presenter.OrderView;

public final class SourceProvider implements Provider {
  private final SourceFactory factory;

  public SourceProvider(SourceFactory factory) {
    this.factory = factory;
  }

  @Override public OrderView get() {
    return provideChecked(factory);
  }

  public static SourceProvider create(SourceFactory factory) {
    return new SourceProvider(factory);
  }

  public static OrderView provideChecked(SourceFactory factory) {
    OrderView view = factory.create();
    // A null from create() throws here with this message instead of reaching the caller.
    Preconditions.checkNotNull(view, "Cannot return null from a non-@Nullable @Provides method");
    return view;
  }
}
