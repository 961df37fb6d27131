/*
 * Contract for objects that register, remove and clear IObserver instances.
 */
package com.drarevan.launcher;

/**
 * 被观察者接口，方便跟踪状态变化。
 */

public interface ISubject {
	public void attach (IObserver observer);
	public void detach (IObserver observer);
	public void detachAll();
}
