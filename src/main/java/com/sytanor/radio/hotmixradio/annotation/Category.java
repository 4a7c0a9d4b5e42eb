package com.sytanor.radio.hotmixradio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Assigns a category to the annotated method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Category {
    /**
     * @return the category, "All" by default.
     */
    String value() default "All";

    /**
     * @return the id the category belongs to, -1 by default.
     */
    int id() default -1;
}
