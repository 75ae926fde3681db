/*
 * Turns the text after a dataset value's token prefix into the value that is stored.
 */
package com.milemex.junited.dbunit.conversion;

public interface Converter {
    Object convert(String value);
}
