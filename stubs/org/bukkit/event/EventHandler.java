// Stand-in for Paper's API, not the real one.
package org.bukkit.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface EventHandler {
    /** True skips the handler for events another handler already cancelled. */
    boolean ignoreCancelled() default false;
}
