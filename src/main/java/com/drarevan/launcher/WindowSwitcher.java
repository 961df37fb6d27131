/*
 * Tracks the launcher's current window mode as one shared instance, created on the first
 * getInstance call. changeOperationModeTo accepts a new mode only when the pair of current and new
 * mode is listed in initTransitions; it then updates the mode and calls each registered listener,
 * in registration order, with the old and new modes. Rejected requests change nothing and call no
 * listener.
 */
package com.drarevan.launcher;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class WindowSwitcher {
	
	public static enum WindowModeType{
		HOME_NORMAL,
		HOME_EDIT,
		HOME_ADD,
		HOME_PREVIEW,
		DRAWER,
		FOLDER,
		ADD_APPS_DIALOG,
		WIDGET
	}
	
	public static interface WindowModeChangedListener{
		public void onWindowModeChanged(WindowModeType from, WindowModeType to);
	}

	/* a valid operation mode change, see initTransitions() */
	private class Transition{
		WindowModeType from;
		WindowModeType to;
		
		public Transition(WindowModeType f, WindowModeType t){
			from = f;
			to = t;
		}
	}
	
	private static WindowSwitcher mInstance = null;
	/**
	 * Every instance starts in HOME_NORMAL, so the first accepted change must be listed with
	 * HOME_NORMAL as its source.
	 */
	private WindowModeType mCurrentWindowMode = WindowModeType.HOME_NORMAL;
	private List<Transition> mTransitionList = new ArrayList<Transition>();
	private List<WindowModeChangedListener> mListenerList = new ArrayList<WindowModeChangedListener>();
	
	public static WindowSwitcher getInstance(){
		if(null == mInstance){
			mInstance = new WindowSwitcher();
		}
		
		return mInstance;
	}
	
	private WindowSwitcher(){
		initTransitions();
	}
	
	/**
	 * Each pair allows one direction only; for example HOME_NORMAL cannot go straight to HOME_ADD
	 * but must pass through DRAWER. WIDGET appears in no pair, so changeOperationModeTo never
	 * switches into or out of it.
	 */
	private void initTransitions(){
		mTransitionList.add(new Transition(WindowModeType.HOME_NORMAL, WindowModeType.HOME_EDIT));
		mTransitionList.add(new Transition(WindowModeType.HOME_NORMAL, WindowModeType.HOME_PREVIEW));
		mTransitionList.add(new Transition(WindowModeType.HOME_NORMAL, WindowModeType.DRAWER));
		mTransitionList.add(new Transition(WindowModeType.HOME_NORMAL, WindowModeType.FOLDER));
		mTransitionList.add(new Transition(WindowModeType.HOME_EDIT, WindowModeType.ADD_APPS_DIALOG));
		mTransitionList.add(new Transition(WindowModeType.HOME_EDIT, WindowModeType.HOME_NORMAL));
		mTransitionList.add(new Transition(WindowModeType.DRAWER, WindowModeType.HOME_NORMAL));
		mTransitionList.add(new Transition(WindowModeType.DRAWER, WindowModeType.HOME_ADD));
		mTransitionList.add(new Transition(WindowModeType.HOME_ADD, WindowModeType.HOME_NORMAL));
		mTransitionList.add(new Transition(WindowModeType.HOME_PREVIEW, WindowModeType.HOME_NORMAL));
		mTransitionList.add(new Transition(WindowModeType.FOLDER, WindowModeType.HOME_NORMAL));
		mTransitionList.add(new Transition(WindowModeType.FOLDER, WindowModeType.ADD_APPS_DIALOG));
		mTransitionList.add(new Transition(WindowModeType.ADD_APPS_DIALOG, WindowModeType.HOME_EDIT));
		mTransitionList.add(new Transition(WindowModeType.ADD_APPS_DIALOG, WindowModeType.FOLDER));
	}
	
	/**
	 * Scans all fourteen pairs in order and returns true at the first one matching the current
	 * mode and the requested mode.
	 */
	private boolean isTransitionValid(WindowModeType toMode){
		ListIterator<Transition> litr = this.mTransitionList.listIterator();
		while(litr.hasNext()){
			Transition t = litr.next();
			if(t.from == this.mCurrentWindowMode && t.to == toMode){
				return true;
			}
		}
		
		return false;
	}
	
	public void changeOperationModeTo(WindowModeType toMode){
		// A request for the mode already in effect is ignored before the table is even checked.
		if(this.mCurrentWindowMode != toMode && isTransitionValid(toMode)){
			WindowModeType fromMode = this.mCurrentWindowMode;
			// The mode is stored before listeners run, so a listener calling getCurrentWindowMode
			// already sees the new mode.
			mCurrentWindowMode = toMode;
			
			for(int i=0; i<this.mListenerList.size(); i++){
				this.mListenerList.get(i).onWindowModeChanged(fromMode, this.mCurrentWindowMode);
			}
		}
	}
	
	public WindowModeType getCurrentWindowMode(){
		return this.mCurrentWindowMode;
	}
	
	public void addListener(WindowModeChangedListener listener){
		// Duplicates are skipped so each listener is called once per change.
		if(!this.mListenerList.contains(listener)){
			this.mListenerList.add(listener);
		}
	}
	
	public void removeListener(WindowModeChangedListener listener){
		if(this.mListenerList.contains(listener)){
			this.mListenerList.remove(listener);
		}
	}
}
