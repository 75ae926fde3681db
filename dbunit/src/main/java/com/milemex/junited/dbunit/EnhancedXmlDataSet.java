/*
 * Extends DbUnit's XmlDataSet so that each row's values pass through handleSpecialCases before the
 * parent stores them. Subclasses supply the prefix-to-Converter map by overriding getConverters;
 * the default map is empty, and with it every value stays untouched.
 */
package com.milemex.junited.dbunit;

import com.milemex.junited.dbunit.conversion.Converter;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

import org.dbunit.dataset.DataSetException;
import org.dbunit.dataset.xml.XmlDataSet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// Values of the form "token:value" are passed to the Converter registered for the token;
// other values are left as they are.
public class EnhancedXmlDataSet extends XmlDataSet {

    private static final Logger LOGGER = LoggerFactory.getLogger(EnhancedXmlDataSet.class);

    public EnhancedXmlDataSet(Reader reader) throws DataSetException {
        super(reader);
    }

    public EnhancedXmlDataSet(InputStream in) throws DataSetException {
        super(in);
    }

    /**
     * Overriders may also return null, which handleSpecialCases treats like an empty map.
     */
    public Map<String, Converter> getConverters() {
        return Collections.EMPTY_MAP;
    }

    /**
     * Values are replaced in the same array before super.row receives it, so the parent stores the
     * converted objects.
     */
    @Override
    public void row(Object[] values) throws DataSetException {
        try {
            handleSpecialCases(values);
        } catch (UnsupportedEncodingException ex) {
            throw new DataSetException(ex);
        }
        super.row(values);
    }

    private void handleSpecialCases(Object[] values) throws UnsupportedEncodingException {
        if (getConverters() == null || getConverters().isEmpty()) {
            LOGGER.warn("No converters present. Unable to handle special values.");
            return;
        }
        for (int i = 0; i < values.length; i++) {
            if (values[i] == null || !values[i].toString().contains(":")) {
                continue;
            }
            String str = values[i].toString();
            // The split stops at the first colon, so "hex:0A:FF" gives token "hex" and remainder
            // "0A:FF"; an unknown token such as "http" leaves the whole string as it was.
            String[] parts = str.split(":", 2);
            String function = parts[0];
            String remainder = parts[1];
            if (getConverters().containsKey(function)) {
                values[i] = getConverters().get(function).convert(remainder);
            }
        }
    }

}
