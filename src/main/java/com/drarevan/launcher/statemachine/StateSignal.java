package com.drarevan.launcher.statemachine;

import java.util.ArrayList;
import java.util.List;

/**
 * A multicast signal: emit(data) calls every listener and emits every signal
 * connected to this one with the same data.
 */
public class StateSignal {
	private final List<StateSignalListener> mListeners = new ArrayList<StateSignalListener>();
	private final List<StateSignal> mSlots = new ArrayList<StateSignal>();

	public interface StateSignalListener {
		void onEmit(Object data);
	}

	public void addListener(StateSignalListener l) {
		mListeners.add(l);
	}

	public void emit(Object data) {
		// listeners may connect or disconnect while the signal is emitted
		for (StateSignalListener l : new ArrayList<StateSignalListener>(mListeners)) {
			l.onEmit(data);
		}
		for (StateSignal slot : new ArrayList<StateSignal>(mSlots)) {
			slot.emit(data);
		}
	}

	// when signal is emitted, slot is emitted with the same data
	public static void connect(StateSignal signal, StateSignal slot) {
		if (!signal.mSlots.contains(slot)) {
			signal.mSlots.add(slot);
		}
	}

	public static void disconnect(StateSignal signal, StateSignal slot) {
		signal.mSlots.remove(slot);
	}
}
