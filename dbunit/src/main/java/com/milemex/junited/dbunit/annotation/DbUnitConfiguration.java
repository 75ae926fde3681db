/*
 * A runtime annotation that lists Converter classes, by default the binary, hex-to-binary and UUID
 * converters; with no @Target, it is not restricted to classes or methods.
 */
package com.milemex.junited.dbunit.annotation;

import com.milemex.junited.dbunit.conversion.Converter;
import com.milemex.junited.dbunit.conversion.StandardConverters;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface DbUnitConfiguration  {
    Class<? extends Converter>[] converters() default {
            StandardConverters.BinaryConverter.class,
            StandardConverters.HexToBinaryConverter.class,
            StandardConverters.UUIDConverter.class
    };
}
