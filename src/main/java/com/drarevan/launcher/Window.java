/*
 * Abstract base for launcher windows: a StatedViewGroup that keeps a reference to its MainWindow
 * container and offers a changeTheme hook that does nothing unless a subclass overrides it.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.drarevan.launcher.statemachine.wrapper.StatedViewGroup;

import java.util.HashMap;

public abstract class Window extends StatedViewGroup{
	
	/**
	 * the reference of the component who contains the window
	 */
	protected MainWindow mContainer;
	
	public Window(Context context) {
		this(context, null);
	}

	public Window(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public Window(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap){};
}
