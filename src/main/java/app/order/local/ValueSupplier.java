package app.order.local;

import i.i_2;
import i.n.Func0;

public final class ValueSupplier implements Func0 {
  public final i_2 value;
  public ValueSupplier(i_2 value) {
    this.value = value;
  }

  // Prepares the wrapped source, then hands it out unchanged.
  @Override
  public final Object call() {
    // Reads the field once so the prepared instance is exactly the one returned.
    i_2 source = this.value;
    // Must run before the source is handed out.
    OrderLocalSource.prepareSource(source);
    return source;
  }
}
