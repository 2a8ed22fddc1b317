/*
 * Stand-in for Icepick (frankiesardo:icepick) written for this build: Maven Central does not serve
 * it. Marks a field whose value Icepick saves into, and restores from, the instance-state Bundle.
 */
package icepick;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Icicle {
}
