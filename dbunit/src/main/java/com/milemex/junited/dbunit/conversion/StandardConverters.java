package com.milemex.junited.dbunit.conversion;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The converters registered for dataset values, each given the text after the first colon.
 */
public class StandardConverters {

    // "hex:CAFE01" becomes the bytes 0xCA, 0xFE, 0x01; either case is read.
    public static class HexToBinaryConverter implements Converter {
        @Override
        public Object convert(String value) {
            // Two hex digits make one byte; for example, six digits give three bytes.
            byte[] bytes = new byte[value.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                // Pairs above 7F wrap to negative bytes, so "FE" gives -2. A non-hex pair throws
                // NumberFormatException.
                bytes[i] = (byte) Integer.parseInt(value.substring(2 * i, 2 * i + 2), 16);
            }
            return bytes;
        }
    }

    // "bin:text" becomes the UTF-8 bytes of "text".
    public static class BinaryConverter implements Converter {
        @Override
        public Object convert(String value) {
            return value.getBytes(StandardCharsets.UTF_8);
        }
    }

    // "uuid:..." becomes a UUID, stored by the JDBC driver in a UUID column.
    public static class UUIDConverter implements Converter {
        @Override
        public Object convert(String value) {
            // Text that is not a UUID throws IllegalArgumentException.
            return UUID.fromString(value);
        }
    }

}
