/*
 * Marks a public no-arg method that PermissionRequest calls when the permission named by value is
 * refused with no rationale left to show.
 */
package com.sytanor.radio.hotmixradio.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Kept at runtime so reflection can read it; id defaults to -1.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface PermissionDisabled {
    String value();

    /**
     * PermissionRequest never reads id.
     */
    int id() default -1;

}
