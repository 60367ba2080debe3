package app.menu.model;

/**
 * What the cart button shows: whether it is shown at all and how many items the cart holds.
 */
public class CartState {
    public final boolean visible;
    public final int quantity;
    public final boolean hasItems;

    public CartState(boolean visible) {
        this(visible, 0);
    }

    public CartState(boolean visible, int quantity) {
        this.visible = visible;
        this.quantity = quantity;
        this.hasItems = quantity > 0;
    }
}
