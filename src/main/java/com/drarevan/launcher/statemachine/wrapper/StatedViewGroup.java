package com.drarevan.launcher.statemachine.wrapper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.drarevan.launcher.statemachine.State;
import com.drarevan.launcher.statemachine.StateMachine;
import com.drarevan.launcher.statemachine.StateSignal;

/**
 * A ViewGroup with two states: 1 = static, 2 = drag and drop.
 * dndHint moves it from 1 to 2, staticHint from 2 to 1.
 */
public abstract class StatedViewGroup extends ViewGroup {
	private StateMachine sm;
	// output signals
	public final StateSignal staticEntered = new StateSignal();
	public final StateSignal dndEntered = new StateSignal();
	public final StateSignal staticExited = new StateSignal();
	public final StateSignal dndExited = new StateSignal();
	// input signals
	public final StateSignal staticHint = new StateSignal();
	public final StateSignal dndHint = new StateSignal();

	public StatedViewGroup(Context context) {
		this(context, null);
	}

	public StatedViewGroup(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StatedViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initStateMachine();
	}

	private void initStateMachine() {
		sm = new StateMachine();

		State s1 = new State(1);
		State s2 = new State(2);
		sm.addState(s1);
		sm.addState(s2);
		sm.addTransition(dndHint, s1, s2);
		sm.addTransition(staticHint, s2, s1);
		sm.setInitState(s1);

		sm.stateChanged.addListener(new StateSignal.StateSignalListener() {
			@Override
			public void onEmit(Object msg) {
				State.Message m = (State.Message) msg;
				onStateChanged(m.from, m.to, m.data);
			}
		});
	}

	public int getCurrentState() {
		return sm.currentState().type();
	}

	// call on*Exited and on*Entered in order, each followed by its signal
	private void onStateChanged(int from, int to, Object data) {
		if (from == 1) {
			onStaticExited(from, to, data);
			staticExited.emit(data);
		}
		if (from == 2) {
			onDndExited(from, to, data);
			dndExited.emit(data);
		}

		if (to == 1) {
			onStaticEntered(from, to, data);
			staticEntered.emit(data);
		}
		if (to == 2) {
			onDndEntered(from, to, data);
			dndEntered.emit(data);
		}
	}

	// state callbacks -- override these to respond to state change
	protected void onStaticEntered(int from, int to, Object data) {
	}

	protected void onStaticExited(int from, int to, Object data) {
	}

	protected void onDndEntered(int from, int to, Object data) {
	}

	protected void onDndExited(int from, int to, Object data) {
	}
}
