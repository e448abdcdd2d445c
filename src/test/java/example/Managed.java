package example;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class to be registered as a plain bean, under name() or a name derived from the class.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Managed {
	String name() default "";

	String[] aliases() default {};
}
