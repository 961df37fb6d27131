package com.drarevan.launcher.statemachine;

public class State {
	private final int mType;

	public State(int type) {
		mType = type;
	}

	public int type() {
		return mType;
	}

	// payload of StateMachine.stateChanged
	public static class Message {
		public int from;
		public int to;
		public Object data;

		public Message(int from, int to, Object data) {
			this.from = from;
			this.to = to;
			this.data = data;
		}
	}
}
