/*
 * A runnable test item that describes itself and reports its run to a notifier.
 */
package com.milemex.junited.core.execution;

import org.junit.runner.Description;
import org.junit.runner.notification.RunNotifier;

public interface Unit {

	Description getDescription();

	void run(RunNotifier notifier);

}
