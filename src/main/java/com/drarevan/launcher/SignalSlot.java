/*
 * Connects senders to receivers by method name through reflection. A Slot looks up a public method
 * with the given parameter types on the receiver's class once, then invokes it with the arguments
 * passed to exec. A Signal keeps its argument types and its connected slots and nested signals.
 * emit passes the same arguments to each nested signal first, then to each slot. connect(recv, fn)
 * builds slots from the signal's own argument types.
 */
package com.drarevan.launcher;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public final class SignalSlot {

	public static final class Slot {
		private final Method mFn;
		private final Object mReceiver;
		private final Class<?>[] mArgts;
		private final String mFnName;

		public Slot(Object recver, String fnName, Class<?>[] argts) {
			mReceiver = recver;
			mFnName = fnName;
			mArgts = argts;
			{
				Method fn = null;

				try {
					// getMethod only finds public methods, including inherited ones; if lookup
					// fails the trace is printed and mFn stays null.
					fn = recver.getClass().getMethod(fnName, argts);
					fn.setAccessible(true);

				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				}
				mFn = fn;
			}
		}

		public void exec(Object... args) {
			try {
				// Reflection failures and exceptions thrown by the target method are printed, not
				// passed on to the emitter.
				mFn.invoke(mReceiver, args);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}

		public Object getRecviver() {
			return mReceiver;
		}
		
		public String getMethodName(){
		    return mFnName;	
		}

		private static Method tryGetMethod(Object recver, String fnName,
				Class<?>[] argts) {
			Method fn = null;
			try {
				fn = recver.getClass().getMethod(fnName, argts);
				fn.setAccessible(true);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			return fn;
		}

		private void execDiagnosis(Object... args) {
			{
				String msg = (0 == mArgts.length ? "void" : "");
				for (final Class<?> argt : mArgts)
					msg += argt.getName() + ", ";
				System.out.println("expected args:" + msg);
				msg = (0 == args.length ? "void" : "");
				for (final Object arg : args)
					msg += arg.getClass().getName() + ", ";
				System.out.println("received args:" + msg);
				System.out.println("fn:" + mFn.toString());
			}
		}
	}

	public static final class Signal {

		private final ArrayList<Slot> mSlots = new ArrayList<Slot>();
		private final ArrayList<Signal> mSignals = new ArrayList<Signal>();
		private final Class<?>[] mArgts;

		public Signal(Class<?>... argts) {
			int index = 0;
			// Copies the types into a new array, so later changes to the caller's array do not
			// affect slots created by connect.
			mArgts = new Class<?>[argts.length];
			for (final Class<?> argt : argts)
				mArgts[index++] = argt;
		}

		public void emit(Object... args) {
			// Loops over copies so a slot can connect or disconnect during emit without breaking
			// the iteration.
			for (final Signal signal : new ArrayList<Signal>(mSignals))
				signal.emit(args);

			for (final Slot slot : new ArrayList<Slot>(mSlots))
				slot.exec(args);
		}

		public void connect(Slot slot) {
			mSlots.add(slot);
		}

		public Slot connect(Object recv, String fn) {
			final Slot slot = new Slot(recv, fn, mArgts);
			mSlots.add(slot);
			return slot;
		}

		public void disconnect(Slot slot) {
			mSlots.remove(slot);
		}
		
		public void disconnect(Object recv, String fn) {
		    // Walks backwards so a removal does not shift unvisited slots; it removes every slot
		    // matching both receiver and method name.
		    for(int i = mSlots.size() - 1; i >= 0; --i){
		        if(mSlots.get(i).mReceiver.equals(recv) && mSlots.get(i).mFnName.equals(fn)){
		        	mSlots.remove(mSlots.get(i));
		        }
		    }
		}

		public void disconnectReceiver(Object obj) {
			Slot slot;
			for (int i = mSlots.size() - 1; i >= 0; --i) {
				slot = mSlots.get(i);
				if (slot.getRecviver().equals(obj)){
				    mSlots.remove(slot);
				}
			}
		}

		public void disconnectAll() {
			mSlots.clear();
			mSignals.clear();
		}
	}
}
