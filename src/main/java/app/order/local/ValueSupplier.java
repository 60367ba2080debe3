package app.order.local;

import rx.Single;
import rx.functions.Func0;

import java.util.Objects;

public final class ValueSupplier<T> implements Func0<Single<T>> {
  public final Single<T> value;
  public ValueSupplier(Single<T> value) {
    this.value = value;
  }

  // Checks the wrapped source, then hands it out unchanged.
  @Override
  public final Single<T> call() {
    // Reads the field once so the checked instance is exactly the one returned.
    Single<T> source = this.value;
    // A null source fails here rather than when it is subscribed.
    Objects.requireNonNull(source);
    return source;
  }
}
