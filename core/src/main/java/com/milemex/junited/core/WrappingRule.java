/*
 * Wraps a JUnit statement so that before runs first and after runs once the base has finished,
 * whether it passes or throws. Subclasses override the two empty hooks.
 */
package com.milemex.junited.core;

import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;

public class WrappingRule implements TestRule {

	public Statement apply(final Statement base, final Description description) {
	    return new Statement() {
	        @Override
	        public void evaluate() throws Throwable {
	            // If before throws, neither the base nor after runs, because this call sits
	            // outside the try.
	            before(base, description);
	            try {
	                base.evaluate();
	            } finally {
	                after(base, description);
	            }
	        }
	    };
	}

	protected void before(Statement base, Description description) throws Throwable {}

	protected void after(Statement base, Description description) {}

}
