/*
 * Contract for objects that supply a display text string.
 */
package app.model;

public interface Labeled {
    String getText();
}
