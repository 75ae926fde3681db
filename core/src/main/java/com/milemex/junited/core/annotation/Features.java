/*
 * Runtime annotation on a test class that names the Feature classes the runner instantiates, in
 * array order.
 */
package com.milemex.junited.core.annotation;

import com.milemex.junited.core.Feature;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface Features {

	// An empty array falls back to the default test-case feature.
	Class<? extends Feature>[] value();

}
