/*
 * Base view for a launcher item that tracks whether it is static, editable or being dragged, using
 * a three-state machine built in the constructor. The input signals pressAndHold, press, release,
 * editableHint and staticHint drive the transitions. Each change passes through onStateChanged,
 * which runs the old state's exit hook and signal and then the new state's enter hook and signal.
 * The hint signals are tied to the owning container's entered signals, so setContainer must come
 * before connectStateSignal.
 */
package com.drarevan.launcher.basecomponent;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.drarevan.launcher.DragView;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.statemachine.State;
import com.drarevan.launcher.statemachine.StateMachine;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.HashMap;

public abstract class AppItem extends ViewGroup {

    protected Context mContext;
    protected DragView dragView;
    protected ItemsContainer mContainer;
    protected ObjectAnimator editableObjAni;

    public final StateSignal staticEntered = new StateSignal();
    public final StateSignal editableEntered = new StateSignal();
    public final StateSignal dndEntered = new StateSignal();
    public final StateSignal staticExited = new StateSignal();
    public final StateSignal editableExited = new StateSignal();
    public final StateSignal dndExited = new StateSignal();

    protected final StateSignal pressAndHold = new StateSignal();
    protected final StateSignal editableHint = new StateSignal();
    protected final StateSignal staticHint = new StateSignal();
    protected final StateSignal press = new StateSignal();
    protected final StateSignal release = new StateSignal();

    protected StateMachine sm;
    protected Vibrator vibrator;
    protected long[] vibratorInterval;

    public AppItem(Context context, AttributeSet attrs){
        super(context, attrs);
        initStateMachine();
        // The context must be a Launcher, otherwise this cast throws.
        vibrator = (Vibrator)((Launcher)context).getSystemService(Context.VIBRATOR_SERVICE);
        vibratorInterval = new long[]{10,50};
    }

    public AppItem(Context context) {
        this(context, null);
    }

    /**
     * Returns 1, 2 or 3 as numbered in initStateMachine, and starts at 1 because the static state
     * is the initial one.
     */
    public int getCurrentState() {
        return sm.currentState().type();
    }

    // State types: 1 = static, 2 = editable, 3 = drag and drop
    private void initStateMachine() {
        sm = new StateMachine();
        State s = new State(1);
        State e = new State(2);
        State d = new State(3);
        sm.addState(s);
        sm.addState(e);
        sm.addState(d);
        // From static, press-and-hold goes straight to drag and drop, while editableHint goes to
        // editable; staticHint returns to static from either other state.
        sm.addTransition(pressAndHold, s, d);
        sm.addTransition(editableHint, s, e);
        sm.addTransition(staticHint, e, s);
        sm.addTransition(staticHint, d, s);
        // While editing, press starts a drag and release ends it, so editable and drag and drop
        // alternate without passing through static.
        sm.addTransition(press, e, d);
        sm.addTransition(release, d, e);
        sm.setInitState(s);
        // Every transition reaches the hooks only through this listener, which unpacks the
        // State.Message into its from, to and data fields.
        sm.stateChanged.addListener(new StateSignal.StateSignalListener() {
            @Override
            public void onEmit(Object data) {
                State.Message msg = (State.Message)data;
                onStateChanged(msg.from, msg.to, msg.data);
            }
        });
    }

    /**
     * Dispatches a state change: first the exit hook and signal of the old state,
     * then the enter hook and signal of the new state.
     *
     * @param from
     * 		an int indicating the old state
     * @param to
     * 		an int indicating the state that will be entered.
     * @param data
     * 		additional data carried with the state change event.
     */
    private void onStateChanged(int from, int to, Object data) {
        // Example: a press while editable arrives as from 2, to 3, so onEditableExited and
        // editableExited run first, then onDndEntered and dndEntered.
        if (from == 1) {
            onStaticExited(from, to, data);
            staticExited.emit(data);
        }

        if (from == 2) {
            onEditableExited(from, to, data);
            editableExited.emit(data);
        }

        if (from == 3) {
            onDndExited(from, to, data);
            dndExited.emit(data);
        }

        if (to == 1) {
            onStaticEntered(from, to, data);
            staticEntered.emit(data);
        }

        if (to == 2) {
            onEditableEntered(from, to, data);
            editableEntered.emit(data);
        }

        if (to == 3) {
            onDndEntered(from, to, data);
            dndEntered.emit(data);
        }
    }


    protected void onDndEntered(int from, int to, Object data) {}
    protected void onDndExited(int from, int to, Object data) {}

    protected void onStaticEntered(int from, int to, Object data) {}
    protected void onStaticExited(int from, int to, Object data) {}

    protected void onEditableEntered(int from, int to, Object data) {}
    protected void onEditableExited(int from, int to, Object data) {}

    /**
     * mContainer must already be set through setContainer, or these field accesses throw. The
     * container's static state feeds staticHint, which returns the item to static; its editable or
     * drag-and-drop state feeds editableHint, which has a transition only from static.
     */
    public void connectStateSignal() {
        StateSignal.connect(mContainer, mContainer.staticEntered, this, staticHint);
        StateSignal.connect(mContainer, mContainer.dndEntered, this, editableHint);
        StateSignal.connect(mContainer, mContainer.editableEntered, this, editableHint);
    }

    /**
     * Removes the same three pairs that connectStateSignal adds, so the item stops following the
     * container's state.
     */
    public void disconnectStateSignal() {
        StateSignal.disconnect(mContainer, mContainer.staticEntered, this, staticHint);
        StateSignal.disconnect(mContainer, mContainer.dndEntered, this, editableHint);
        StateSignal.disconnect(mContainer, mContainer.editableEntered, this, editableHint);
    }

    public void setContainer(ItemsContainer group) {
        mContainer = group;
    }

    public ItemsContainer getContainer() {
        return mContainer;
    }

    /**
     * Empty by default, so items that do not override it ignore theme changes.
     */
    public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap){};
    public abstract void connectDragViewDropSignal();
    public abstract void disconnectDragViewDropSignal();
    public abstract void connectDragViewPostitionChangedSiganl();
    public abstract void disconnectDragViewPostitionChangedSiganl();
    public abstract void dragViewDrop(boolean handled);
    public abstract Bitmap getViewBitmap();

    public abstract void setInfo(AppItemInfo info);
    public abstract AppItemInfo getInfo();
}
