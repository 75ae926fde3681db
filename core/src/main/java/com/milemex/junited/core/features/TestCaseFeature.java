/*
 * Adds one FrameworkMethodUnit for each @Test method of the given class to the set passed in, and
 * returns that same set.
 */
package com.milemex.junited.core.features;

import com.milemex.junited.core.Feature;
import com.milemex.junited.core.execution.FrameworkMethodUnit;
import com.milemex.junited.core.execution.Unit;

import java.util.Set;

import org.junit.Test;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.TestClass;

/**
 *	Allows standard {@link Test}s in a JUnit class to be found and tracked.<br>
 */
public class TestCaseFeature implements Feature {

	private final Class<?> klass;

	public TestCaseFeature(Class<?> klass) {
		this.klass = klass;
	}

	@Override
	public Set<Unit> getChildren(Set<Unit> children) {
		// A new TestClass is built on each call, so the class is scanned again every time this
		// runs.
		TestClass testClass = new TestClass(klass);
		for (FrameworkMethod frameworkMethod : testClass.getAnnotatedMethods(Test.class)) {
			children.add(new FrameworkMethodUnit(klass, frameworkMethod));
		}
		// Returns the caller's set, changed in place, so units added by earlier features are kept.
		return children;
	}

}
