/*
 * Plain JUnit tests of four listener registries: two int-based registries built fresh in the test,
 * and two singletons that deliver objects. Each one delivers only to listeners registered at the
 * time notify is called, in the order they were registered.
 */
package com.braderio.m9ikandian.common.listener;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class NotifierTest {

	@Test
	public void intNotifiersReachRegisteredListenersOnly() {
		final List<String> calls = new ArrayList<String>();
		IntDispatcher dispatcher = new IntDispatcher();
		IntListener first = code -> calls.add("first " + code);
		IntListener second = code -> calls.add("second " + code);
		dispatcher.register(first);
		// first is registered twice, yet the expected log holds "first 1" only once, so a
		// duplicate registration is not delivered twice.
		dispatcher.register(first);
		dispatcher.register(second);
		dispatcher.notifyInt(IntDispatcher.TYPE_ONE);
		dispatcher.unregister(first);
		// After unregister, only second hears TYPE_TWO. The log shows TYPE_ONE arriving as 1 and
		// TYPE_TWO as 2.
		dispatcher.notifyInt(IntDispatcher.TYPE_TWO);

		IntNotifier notifier = new IntNotifier();
		IntObserver observer = code -> calls.add("observer " + code);
		notifier.register(observer);
		notifier.notifyInt(5);
		notifier.unregister(observer);
		// The 6 sent after unregister reaches no one, which is why the log ends at "observer 5".
		notifier.notifyInt(6);
		assertEquals("[first 1, second 1, second 2, observer 5]", calls.toString());
	}

	@Test
	public void objectNotifiersReachRegisteredListenersOnly() {
		final List<Object> calls = new ArrayList<Object>();
		ObjectListener listener = calls::add;
		ObjectNotifier.getInstance().register(listener);
		ObjectNotifier.getInstance().notifyObservers("tv");
		ObjectNotifier.getInstance().unregister(listener);
		// The two notifiers are singletons, so unregistering matters: "gone" must not reach the
		// listener.
		ObjectNotifier.getInstance().notifyObservers("gone");

		ObjectObserver observer = calls::add;
		IntegerNotifier.getInstance().register(observer);
		// The int constant arrives boxed, and it appears as 2 in the log.
		IntegerNotifier.getInstance().notifyObservers(IntegerNotifier.TYPE_TWO);
		IntegerNotifier.getInstance().unregister(observer);
		IntegerNotifier.getInstance().notifyObservers(IntegerNotifier.TYPE_THREE);
		assertEquals("[tv, 2]", calls.toString());
	}
}
