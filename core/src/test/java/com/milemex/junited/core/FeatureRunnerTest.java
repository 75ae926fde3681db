/*
 * Runs nested fixture classes through JUnitCore to check how FeatureRunner behaves. The checks
 * cover rules and @Before around each method, inherited methods running on the subclass, each
 * feature receiving the units returned by the one listed before it, and how broken features are
 * reported. The fixtures append to the shared static LOG, and each test clears it first, so the
 * assertions read which events happened and in what order. childNames builds a runner through
 * Request and collects its child method names without running anything.
 */
package com.milemex.junited.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milemex.junited.core.annotation.Features;
import com.milemex.junited.core.execution.DelegatingUnit;
import com.milemex.junited.core.execution.Unit;
import com.milemex.junited.core.features.TestCaseFeature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Ignore;
import org.junit.Rule;
import org.junit.Test;
import org.junit.internal.AssumptionViolatedException;
import org.junit.runner.Description;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.RunNotifier;
import org.junit.runners.model.Statement;

public class FeatureRunnerTest {

	/**
	 * Static so that every fixture instance the runner creates writes into the one list the test
	 * method reads afterwards.
	 */
	static final List<String> LOG = new ArrayList<>();

	@RunWith(FeatureRunner.class)
	public static class Plain {
		@Rule
		public WrappingRule rule = new WrappingRule() {
			@Override
			protected void before(Statement base, Description description) {
				LOG.add("rule " + description.getMethodName());
			}

			@Override
			protected void after(Statement base, Description description) {
				LOG.add("after " + description.getMethodName());
			}
		};

		@Before
		public void setUp() {
			LOG.add("before");
		}

		@Test
		public void passes() {
			LOG.add("passes");
		}

		@Test
		public void fails() {
			throw new AssertionError("boom");
		}

		/**
		 * Expected to be counted as ignored, with its body never run, so "ignored" must never
		 * appear in LOG.
		 */
		@Ignore
		@Test
		public void ignored() {
			LOG.add("ignored");
		}

		/**
		 * Throwing the declared exception makes this method pass, so it adds to the run count but
		 * not to the failures.
		 */
		@Test(expected = IllegalStateException.class)
		public void expects() {
			throw new IllegalStateException();
		}
	}

	@Test
	public void runsEachTestMethodWithRulesAndBefore() {
		LOG.clear();
		Result result = JUnitCore.runClasses(Plain.class);
		// Three runs are passes, fails and expects; ignored is only counted as ignored, yet
		// childNames still lists all four methods.
		assertEquals(3, result.getRunCount());
		assertEquals(1, result.getIgnoreCount());
		assertEquals(1, result.getFailureCount());
		assertEquals("fails", result.getFailures().get(0).getDescription().getMethodName());
		assertEquals("boom", result.getFailures().get(0).getMessage());
		// indexOfSubList requires these four entries next to each other in this order: the rule's
		// before, then @Before, then the body, then the rule's after.
		assertTrue(LOG.toString(), Collections.indexOfSubList(LOG, Arrays.asList("rule passes", "before", "passes", "after passes")) >= 0);
		// The rule's after step must run even when the test body throws.
		assertTrue(LOG.toString(), LOG.contains("after fails") && !LOG.contains("ignored"));
		assertEquals(new HashSet<>(Arrays.asList("passes", "fails", "ignored", "expects")), childNames(Plain.class));
	}

	/**
	 * Abstract and not run by FeatureRunner itself, so its method runs only on a Derived instance
	 * and logs "Derived".
	 */
	public static abstract class Base {
		@Test
		public void inherited() {
			LOG.add(getClass().getSimpleName());
		}
	}

	@RunWith(FeatureRunner.class)
	public static class Derived extends Base {
	}

	@Test
	public void runsInheritedTestMethodsOnTheTestClass() {
		LOG.clear();
		Result result = JUnitCore.runClasses(Derived.class);
		assertTrue(result.getFailures().toString(), result.wasSuccessful());
		assertEquals(Arrays.asList("Derived"), LOG);
	}

	/**
	 * Wraps each incoming unit in a DelegatingUnit that logs "wrapped" before delegating through
	 * super.run. Listed after TestCaseFeature, it receives that feature's units as input.
	 */
	public static class Wrapping implements Feature {
		@Override
		public Set<Unit> getChildren(Set<Unit> children) {
			Set<Unit> wrapped = new HashSet<>();
			for (final Unit unit : children) {
				wrapped.add(new DelegatingUnit(unit) {
					@Override
					public void run(RunNotifier notifier) {
						LOG.add("wrapped");
						super.run(notifier);
					}
				});
			}
			return wrapped;
		}
	}

	@RunWith(FeatureRunner.class)
	@Features({TestCaseFeature.class, Wrapping.class})
	public static class Wrapped {
		@Test
		public void one() {
			LOG.add("one");
		}

		@Test
		public void two() {
			LOG.add("two");
		}
	}

	@Test
	public void featuresReceiveTheUnitsOfEarlierOnes() {
		LOG.clear();
		Result result = JUnitCore.runClasses(Wrapped.class);
		assertTrue(result.wasSuccessful());
		assertEquals(2, result.getRunCount());
		// Four entries means one "wrapped" for each of the two bodies; units come from a HashSet
		// with no fixed order, so only counts and membership are checked.
		assertEquals(4, LOG.size());
		assertEquals(2, Collections.frequency(LOG, "wrapped"));
		assertTrue(LOG.containsAll(Arrays.asList("one", "two")));
		assertEquals(new HashSet<>(Arrays.asList("one", "two")), childNames(Wrapped.class));
	}

	/**
	 * With an empty feature list the test still expects one run for the single method.
	 */
	@RunWith(FeatureRunner.class)
	@Features({})
	public static class NoFeatures {
		@Test
		public void runs() {
		}
	}

	/**
	 * Its only constructor takes a String, so it cannot be built with no arguments; the runner is
	 * expected to report exactly one failure for Unbuildable.
	 */
	public static class NoConstructor implements Feature {
		public NoConstructor(String unused) {
		}

		@Override
		public Set<Unit> getChildren(Set<Unit> children) {
			return children;
		}
	}

	@RunWith(FeatureRunner.class)
	@Features(NoConstructor.class)
	public static class Unbuildable {
	}

	public static class Throwing implements Feature {
		/**
		 * featureBranches sets this before each run to choose what the added unit throws.
		 */
		static RuntimeException thrown;

		@Override
		public Set<Unit> getChildren(Set<Unit> children) {
			// Adds to the incoming set itself and returns it; the unit's description is filed
			// under Throwing.class.
			children.add(new Unit() {
				@Override
				public Description getDescription() {
					return Description.createTestDescription(Throwing.class, "throws");
				}

				@Override
				public void run(RunNotifier notifier) {
					throw thrown;
				}
			});
			return children;
		}
	}

	@RunWith(FeatureRunner.class)
	@Features(Throwing.class)
	public static class Failing {
	}

	@Test
	public void featureBranches() {
		assertEquals(1, JUnitCore.runClasses(NoFeatures.class).getRunCount());
		assertEquals(1, JUnitCore.runClasses(Unbuildable.class).getFailureCount());
		// An assumption failure must be reported as ignored, while any other exception is reported
		// as a failure carrying its message.
		Throwing.thrown = new AssumptionViolatedException("skip");
		Result ignored = JUnitCore.runClasses(Failing.class);
		assertEquals(1, ignored.getIgnoreCount());
		assertEquals(0, ignored.getFailureCount());
		Throwing.thrown = new IllegalStateException("broken");
		Result failed = JUnitCore.runClasses(Failing.class);
		assertEquals(1, failed.getFailureCount());
		assertEquals("broken", failed.getFailures().get(0).getMessage());
	}

	/**
	 * Only the runner's Description tree is read; nothing is run.
	 */
	private static Set<String> childNames(Class<?> klass) {
		Set<String> names = new HashSet<>();
		for (Description child : Request.aClass(klass).getRunner().getDescription().getChildren())
			names.add(child.getMethodName());
		return names;
	}

}
