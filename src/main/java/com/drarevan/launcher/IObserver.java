package com.drarevan.launcher;

/**
 * 观察者接口，方便跟踪状态变化。
 */

public interface IObserver {
	
}
