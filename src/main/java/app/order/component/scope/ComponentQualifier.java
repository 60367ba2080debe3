/*
 * Declares a member-less annotation that remains readable at runtime through reflection.
 */
package app.order.component.scope;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ComponentQualifier {
}
