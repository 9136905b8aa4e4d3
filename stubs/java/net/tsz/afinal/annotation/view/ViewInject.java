/*
 * Stand-in for afinal's ViewInject annotation: marks an activity field that
 * SmartBaseActivity.setContentView fills with the view of that id.
 */
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Unlike afinal's ViewInject, this stub has no click-handler elements.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();
}
