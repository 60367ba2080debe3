package app.menu.model;

/**
 * Free quantity used by one modifier and what is left of the group's free pool after it.
 */
public class QuantityPair {
    public final int applied;
    public final int remaining;

    public QuantityPair(int applied, int remaining) {
        this.applied = applied;
        this.remaining = remaining;
    }
}
