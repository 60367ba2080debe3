/*
 * Empty superclass that OrderModel extends, declaring no fields or methods.
 */
package app.order.model;

public class OrderBase {
}
