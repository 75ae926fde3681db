package com.milemex.junited.dbunit.annotation;

import com.milemex.junited.dbunit.conversion.Converter;
import com.milemex.junited.dbunit.conversion.StandardConverters;

/**
 * Without a retention annotation this is kept at class level only and cannot be read by
 * reflection.
 */
public @interface DbUnitConfiguration  {
    Class<? extends Converter>[] converters() default {
            StandardConverters.BinaryConverter.class,
            StandardConverters.HexToBinaryConverter.class,
            StandardConverters.UUIDConverter.class
    };
}
