/*
 * Stand-in for Crosswalk's JavascriptInterface annotation (org.xwalk:xwalk_core_library) written
 * for this build: Maven Central does not serve it. Marks the methods of a bridge object that pages
 * may call (see XWalkView for the limit of the stand-in).
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
