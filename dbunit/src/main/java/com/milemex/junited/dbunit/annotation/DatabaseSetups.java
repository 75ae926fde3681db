/*
 * Lets a class or method carry several DatabaseSetup entries; DbUnitRule appends them after any
 * single DatabaseSetup at the same level, in array order.
 */
package com.milemex.junited.dbunit.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used to declare more than one {@link DatabaseSetup}
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.METHOD})
public @interface DatabaseSetups {

    DatabaseSetup[] value();

}
