package com.milemex.junited.core.execution;

import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;

/**
 *	Implementation of {@link Unit} that delegates its description and execution to another unit. <br>
 *
 */
public class DelegatingUnit implements Unit {

	/**
	 * Both description and execution are forwarded unchanged to this unit.
	 */
	protected final Unit unit;

	public DelegatingUnit(Unit unit) {
		this.unit = unit;
	}

	@Override
	public Description getDescription() {
		return unit.getDescription();
	}

	@Override
	public void run(RunNotifier notifier) {
		unit.run(notifier);
	}

	/**
	 * The runner names each child by its toString, so the name is delegated along with the description.
	 */
	@Override
	public String toString() {
		return unit.toString();
	}

}
