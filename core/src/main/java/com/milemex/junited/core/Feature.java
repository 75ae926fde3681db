package com.milemex.junited.core;

import com.milemex.junited.core.execution.Unit;

import java.util.Set;

/**
 * Defines a general behavior of something that is run and process the {@link FeatureRunner}'s test results. <br>
 */
public interface Feature {

	/**
	 * Should return all children ({@link Unit}s) found, generated or created for where this invokes.<br>
	 * @param children The children collected so far
	 *
	 * @return The {@link Set} of children.
	 */
	Set<Unit> getChildren(Set<Unit> children);

}
