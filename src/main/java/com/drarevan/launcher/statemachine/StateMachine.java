package com.drarevan.launcher.statemachine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A state machine driven by hint signals. When a hint is emitted and a transition
 * of that hint starts at the current state, the machine moves to the transition's
 * target and emits stateChanged with a State.Message; any other hint is ignored.
 */
public class StateMachine {
	public final StateSignal stateChanged = new StateSignal();

	private final List<State> mStates = new ArrayList<State>();
	// hint -> transitions {from, to} it drives
	private final HashMap<StateSignal, List<State[]>> mTransitions = new HashMap<StateSignal, List<State[]>>();
	private State mCurrentState;

	public void addState(State s) {
		mStates.add(s);
	}

	public void addTransition(final StateSignal hint, State from, State to) {
		List<State[]> transitions = mTransitions.get(hint);
		if (transitions == null) {
			transitions = new ArrayList<State[]>();
			mTransitions.put(hint, transitions);
			hint.addListener(new StateSignal.StateSignalListener() {
				@Override
				public void onEmit(Object data) {
					onHint(hint, data);
				}
			});
		}
		transitions.add(new State[] { from, to });
	}

	public void setInitState(State s) {
		mCurrentState = s;
	}

	public State currentState() {
		return mCurrentState;
	}

	private void onHint(StateSignal hint, Object data) {
		for (State[] transition : mTransitions.get(hint)) {
			if (transition[0] == mCurrentState) {
				State from = mCurrentState;
				// the new state holds before anyone hears of it, so hints sent back
				// while stateChanged is emitted find no transition and stop there
				mCurrentState = transition[1];
				stateChanged.emit(new State.Message(from.type(), transition[1].type(), data));
				return;
			}
		}
	}
}
