/*
 * Marks the constructors and setters that ServiceLocator fills; runtime retention lets reflection
 * find the mark.
 */
package com.dalvavo.system;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Inject {

}
