/*
 * Declares a member-less annotation, kept at runtime, that marks OrderComponent.
 */
package app.order.component.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ComponentScope {
}
