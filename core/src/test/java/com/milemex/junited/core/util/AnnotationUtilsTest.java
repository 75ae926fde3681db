/*
 * Checks the order in which AnnotationUtils.getAnnotations returns matches. For a test description
 * the class annotation comes before the method's, and a suite description yields only the class
 * annotation.
 */
package com.milemex.junited.core.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.Description;

public class AnnotationUtilsTest {

	@Ignore("class")
	public static class Annotated {
		@Ignore("method")
		public void annotated() {
		}
	}

	public static class Derived extends Annotated {
	}

	private static List<String> values(Description description) {
		List<String> values = new ArrayList<>();
		for (Ignore ignore : AnnotationUtils.getAnnotations(Ignore.class, description))
			values.add(ignore.value());
		return values;
	}

	@Test
	public void classAnnotationComesFirstAndSuitesHaveOnlyIt() {
		assertEquals(Arrays.asList("class", "method"), values(Description.createTestDescription(Annotated.class, "annotated")));
		assertEquals(Arrays.asList("class"), values(Description.createSuiteDescription(Annotated.class)));
		// Derived carries no annotation of its own, so only the value on the inherited method is
		// found.
		assertEquals(Arrays.asList("method"), values(Description.createTestDescription(Derived.class, "annotated")));
	}

}
