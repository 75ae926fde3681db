/*
 * Checks the ordering WrappingRule keeps by applying an anonymous subclass to a statement that
 * always throws, and logging each step. wrap builds a fresh rule for each call, and the test
 * clears the log before each of its two cases.
 */
package com.milemex.junited.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class WrappingRuleTest {

	private final List<String> log = new ArrayList<>();

	/**
	 * When failBefore is true, before() throws, and the expectation is that neither the statement
	 * nor after() then runs.
	 */
	private Statement wrap(final boolean failBefore) {
		WrappingRule rule = new WrappingRule() {
			@Override
			protected void before(Statement base, Description description) {
				log.add("before");
				if (failBefore)
					throw new IllegalStateException("before");
			}

			@Override
			protected void after(Statement base, Description description) {
				log.add("after");
			}
		};
		return rule.apply(new Statement() {
			@Override
			public void evaluate() {
				log.add("test");
				throw new IllegalStateException("test");
			}
		}, Description.EMPTY);
	}

	@Test
	public void afterRunsWhenTheTestThrowsAndNotWhenBeforeThrows() throws Throwable {
		for (boolean failBefore : new boolean[]{false, true}) {
			log.clear();
			try {
				wrap(failBefore).evaluate();
				fail();
			} catch (IllegalStateException e) {
				assertEquals(failBefore ? "before" : "test", e.getMessage());
			}
			// If before() throws, only "before" is logged; otherwise after() still runs even
			// though the statement threw.
			assertEquals(failBefore ? Arrays.asList("before") : Arrays.asList("before", "test", "after"), log);
		}
	}

}
