package com.milemex.junited.core;

import com.milemex.junited.core.annotation.Features;
import com.milemex.junited.core.execution.Unit;
import com.milemex.junited.core.features.TestCaseFeature;

import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.internal.AssumptionViolatedException;
import org.junit.internal.runners.model.EachTestNotifier;
import org.junit.runner.Description;
import org.junit.runner.Runner;
import org.junit.runner.notification.RunNotifier;
import org.junit.runner.notification.StoppedByUserException;
import org.junit.runners.model.Statement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *	Runs the {@link Unit}s collected from the {@link Feature}s declared on a test class. <br>
 *
 */
public class FeatureRunner extends Runner {

	/**
	 * Shared by all runner instances; used only for debug traces and the constructor fallback
	 * warning.
	 */
	private final static Logger LOGGER = LoggerFactory.getLogger(FeatureRunner.class);

	protected final Class<?> klass;

	protected final List<Feature> features = new ArrayList<>();

	protected final Set<Unit> children = new HashSet<>();

	public FeatureRunner(Class<?> klass) {
		this.klass = klass;
		if(!klass.isAnnotationPresent(Features.class)) {
			features.add(new TestCaseFeature(klass)); // Instantiate and add default of TestCaseFeature
			return;
		}
		Features features = klass.getAnnotation(Features.class);
		for (Class<? extends Feature> feature : features.value()) {
			this.features.add(instantiateFeature(feature));
		}
		// If nothing was added, these are meaningless
		if(this.features.isEmpty())
			this.features.add(new TestCaseFeature(klass));
	}

	@Override
	public Description getDescription() {
		Description description = Description.createSuiteDescription(klass.getName(), klass.getAnnotations());
		for(Object child : getChildren())
			description.addChild(describeChild(child));
		return description;
	}

	/**
	 * Creates, from a cached, {@link Unit} child, its corresponding {@link Description} of the {@link Feature} or branch.
	 * @param child An object mapping to the single and intended form of execution
	 * @return A new instance of {@link Description}
	 */
	public Description describeChild(Object child) {
		return Description.createTestDescription(klass, child.toString(), new Annotation[]{});
	}

	/**
	 * Children are collected once and cached; because an empty result is not cached, a class with
	 * no units re-queries every feature on each call.
	 */
	public Set<Unit> getChildren() {
		if(!children.isEmpty()) { // reuse
			return this.children;
		}
		// Each feature receives the set built by the features before it, in declaration order, and
		// returns the set passed to the next one.
		Set<Unit> children = new HashSet<>();
		for (Feature f : features) {
			children = f.getChildren(children);
		}
		this.children.addAll(children);
		return this.children;
	}

	@Override
	public void run(final RunNotifier notifier) {
		LOGGER.debug("run");
		EachTestNotifier testNotifier = new EachTestNotifier(notifier,
				getDescription());
		try {
			// An assumption failure marks the whole class ignored, a user stop is rethrown so
			// JUnit halts, and any other throwable is reported as a class failure.
			classBlock(notifier).evaluate();
		} catch (AssumptionViolatedException e) {
			testNotifier.fireTestIgnored();
		} catch (StoppedByUserException e) {
			throw e;
		} catch (Throwable e) {
			testNotifier.addFailure(e);
		}
	}

	/**
	 * Evaluation time. Everything is captured and processed.
	 */
	protected Statement classBlock(RunNotifier notifier) {
		LOGGER.debug("classBlock");
		// No before classes tasks
		return childrenInvoker(notifier);
	}

	protected Statement childrenInvoker(final RunNotifier notifier) {
		LOGGER.debug("childrenInvoker");
		return new Statement() {
			@Override
			public void evaluate() {
				runChildren(notifier);
			}
		};
	}

	private void runChildren(final RunNotifier notifier) {
		LOGGER.debug("runChildren");
		for (Unit child : getChildren())
			runChild(child, notifier);
	}

	protected void runChild(Unit child, RunNotifier notifier) {
		child.run(notifier);
	}

	/**
	 * Instantiates a feature through its (Class) constructor, falling back to the no-argument constructor.
	 */
	protected Feature instantiateFeature(Class<? extends Feature> cls) {
		try {
			Constructor<? extends Feature> constructor = cls.getConstructor(Class.class);
			return constructor.newInstance(klass);
		} catch (NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
			LOGGER.warn("{} while try to find constructor(class) for {}", ex.getClass().getSimpleName(), cls.getCanonicalName());
			try {
				return cls.newInstance();
			} catch (InstantiationException | IllegalAccessException ex1) {
				// Only failure of the no-argument fallback aborts runner construction.
				throw new RuntimeException(ex1);
			}
		}
	}

}
