// Stand-in for afinal's @ViewInject (library not served by any registry), written from this
// project's callers: FinalActivity sets the field to findViewById(id) and, where click is given,
// makes a click on that view call the activity's public method of that name taking a View.
package net.tsz.afinal.annotation.view;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ViewInject {
	int id();

	String click() default "";
}
