package example;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Marks a class to be registered behind a proxy that traces its calls. It has neither name() nor
 * aliases().
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Traced {
}
