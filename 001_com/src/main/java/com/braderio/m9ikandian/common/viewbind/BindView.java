package com.braderio.m9ikandian.common.viewbind;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a screen's field to be bound to the view with viewId once its layout is inflated; the
 * other members name methods of the screen to call on a click, long click, item click or item long
 * click of that view (empty: none).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
    int viewId();

    String click() default "";

    String longClick() default "";

    String itemClick() default "";

    String itemLongClick() default "";
}
