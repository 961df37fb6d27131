/*
 * Checks the state machine through a small StatedViewGroup subclass that logs, in order, each
 * state callback and each signal it emits, with the signal's data and the state current at that
 * moment. A dndHint moves a view from static to drag and drop, and a staticHint moves it back. The
 * tests check that hints without a transition are dropped, that the old state is exited before the
 * new one is entered, and that connected signals carry data to another view's machine. A bare
 * StateMachine shows that a signal with several transitions takes the one leaving the current
 * state.
 */
package com.drarevan.launcher.statemachine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.drarevan.launcher.statemachine.wrapper.StatedViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules of the state machine that carries the launcher's views between static (1) and drag and drop (2). */
@RunWith(RobolectricTestRunner.class)
public class StateMachineTest {

	/** A view that writes down its state callbacks and output signals, in the order they come. */
	private static class Recorder extends StatedViewGroup {
		final List<String> events = new ArrayList<String>();

		Recorder() {
			super(RuntimeEnvironment.getApplication());
			record(staticExited, "staticExited");
			record(dndEntered, "dndEntered");
			record(dndExited, "dndExited");
			record(staticEntered, "staticEntered");
		}

		private void record(StateSignal signal, final String name) {
			signal.addListener(new StateSignal.StateSignalListener() {
				@Override
				public void onEmit(Object data) {
					// getCurrentState is read when the signal fires, so each entry shows whether
					// the switch has already happened.
					events.add(name + ":" + data + ":" + getCurrentState());
				}
			});
		}

		@Override
		protected void onStaticExited(int from, int to, Object data) {
			events.add("onStaticExited");
		}

		@Override
		protected void onDndEntered(int from, int to, Object data) {
			events.add("onDndEntered " + from + "->" + to);
		}

		@Override
		protected void onDndExited(int from, int to, Object data) {
			events.add("onDndExited");
		}

		@Override
		protected void onStaticEntered(int from, int to, Object data) {
			events.add("onStaticEntered " + from + "->" + to);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
		}
	}

	@Test
	public void aHintWithoutATransitionFromTheCurrentStateIsIgnored() {
		Recorder view = new Recorder();
		view.staticHint.emit("drop");
		assertEquals(1, view.getCurrentState());
		view.dndHint.emit("item");
		view.dndHint.emit("again");
		assertEquals(2, view.getCurrentState());
		// One transition writes four entries, two callbacks and two signals, so 4 / 2 == 2 means
		// exactly one transition was taken.
		assertEquals(2, view.events.size() / 2);

		// a machine with a hint that leaves two states: only the transition from the current state is taken
		StateMachine sm = new StateMachine();
		State s1 = new State(1);
		State s2 = new State(2);
		State s3 = new State(3);
		StateSignal toThree = new StateSignal();
		StateSignal toOne = new StateSignal();
		sm.addTransition(toThree, s1, s3);
		sm.addTransition(toThree, s2, s3);
		sm.addTransition(toOne, s3, s1);
		sm.setInitState(s2);
		toOne.emit(null);
		assertSame(s2, sm.currentState());
		toThree.emit(null);
		assertSame(s3, sm.currentState());
		toOne.emit(null);
		assertSame(s1, sm.currentState());
	}

	@Test
	public void theOldStateIsExitedBeforeTheNewOneIsEntered() {
		Recorder view = new Recorder();
		view.dndHint.emit("item");
		view.staticHint.emit("drop");
		// The new state is set before either signal fires: staticExited already reports 2, and
		// dndExited reports 1.
		assertEquals(Arrays.asList("onStaticExited", "staticExited:item:2", "onDndEntered 1->2", "dndEntered:item:2",
				"onDndExited", "dndExited:drop:1", "onStaticEntered 2->1", "staticEntered:drop:1"), view.events);
	}

	@Test
	public void connectedSignalsForwardTheirData() {
		Recorder item = new Recorder();
		Recorder page = new Recorder();
		StateSignal.connect(item.dndEntered, page.dndHint);
		// The item's dndEntered passes "item" on as the page's dndHint, so the page logs one
		// transition whose fourth entry carries that data.
		StateSignal.connect(item.dndEntered, page.dndHint);
		StateSignal.connect(page.staticEntered, item.staticHint);
		item.dndHint.emit("item");
		assertEquals(2, page.getCurrentState());
		assertEquals("dndEntered:item:2", page.events.get(3));
		assertEquals(4, page.events.size());

		// the page going back to static takes the item with it
		page.staticHint.emit("drop");
		assertEquals(1, item.getCurrentState());

		StateSignal.disconnect(item.dndEntered, page.dndHint);
		// With the link removed, the item changes state alone and the page stays static.
		item.dndHint.emit("item");
		assertEquals(1, page.getCurrentState());
	}
}
