package app.order.local;

import rx.Single;
import rx.functions.Func0;

public final class ValueSupplier implements Func0 {
  public final Single value;
  public ValueSupplier(Single value) {
    this.value = value;
  }

  // Prepares the wrapped source, then hands it out unchanged.
  @Override
  public final Object call() {
    // Reads the field once so the prepared instance is exactly the one returned.
    Single source = this.value;
    // Must run before the source is handed out.
    OrderLocalSource.prepareSource(source);
    return source;
  }
}
