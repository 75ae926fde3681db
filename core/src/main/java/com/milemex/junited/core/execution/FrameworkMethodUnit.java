package com.milemex.junited.core.execution;

import org.junit.internal.runners.model.EachTestNotifier;
import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;

/**
 *	Implementation of {@link Unit} that runs a single JUnit test method as a standard {@link BlockJUnit4ClassRunner} does. <br>
 *
 */
public class FrameworkMethodUnit implements Unit {

	/**
	 * Named by {@link #toString()}, so the runner lists the unit by its method name.
	 */
	protected final FrameworkMethod frameworkMethod;

	/**
	 * The class the method runs on, which may inherit it.
	 */
	protected final Class<?> testClass;

	public FrameworkMethodUnit(Class<?> testClass, FrameworkMethod frameworkMethod) {
		this.testClass = testClass;
		this.frameworkMethod = frameworkMethod;
	}

	@Override
	public Description getDescription() {
		// Uses testClass rather than the declaring class, so an inherited method is reported under
		// the subclass being run.
		return Description.createTestDescription(testClass, frameworkMethod.getName(), frameworkMethod.getAnnotations());
	}

	@Override
	public void run(final RunNotifier notifier) {
		// A new runner is built for every unit, so the whole class is validated again for each
		// method.
		try {
			// Only this method runs: its rules, @Before/@After, expected and timeout apply, class level tasks do not.
			new BlockJUnit4ClassRunner(testClass) {
				@Override
				public void run(RunNotifier notifier) {
					// runChild fires started and finished itself, and reports @Ignore methods as
					// ignored without running them.
					runChild(frameworkMethod, notifier);
				}
			}.run(notifier);
		} catch (InitializationError e) {
			// The class was rejected, so this unit fails with each reason given.
			EachTestNotifier testNotifier = new EachTestNotifier(notifier, getDescription());
			// Started is fired first, so listeners see the usual started, failed, finished
			// sequence.
			testNotifier.fireTestStarted();
			for (Throwable cause : e.getCauses())
				testNotifier.addFailure(cause);
			testNotifier.fireTestFinished();
		}
	}

	@Override
	public String toString() {
		return frameworkMethod.getName();
	}

}
