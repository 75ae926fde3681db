/*
 * Names dataset resources and the operation DbUnitRule applies before a test; it is allowed on a
 * class or method, kept at runtime and inherited by subclasses.
 */
package com.milemex.junited.dbunit.annotation;

import com.milemex.junited.dbunit.Operation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface DatabaseSetup {

    String[] value();

    boolean additive() default true;

    Operation operation() default Operation.CLEAN_INSERT;

    String connection() default "";

}
