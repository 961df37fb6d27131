/*
 * Base frame layout for launcher windows. It runs a three-state machine (static, editable, drag
 * and drop) driven by the protected hint signals. Each change of state is reported first through
 * the overridable exit and enter hooks and then through the public exited and entered signals. It
 * also tracks which container the dragged view is over and tells subclasses when that changes.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.drarevan.launcher.statemachine.State;
import com.drarevan.launcher.statemachine.StateMachine;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.HashMap;

public abstract class LWindow extends FrameLayout {
    /**
     * Static, so one flag is shared by every window.
     */
    public static boolean mDragging = false;
    protected StateMachine sm;
    protected MainWindow mContainer;
    private ConstVal.ItemsContainerType mDragViewInWindowComponent
            = ConstVal.ItemsContainerType.NONE;
    // output signals
    public final StateSignal staticEntered = new StateSignal();
    public final StateSignal editableEntered = new StateSignal();
    public final StateSignal dndEntered = new StateSignal();
    public final StateSignal staticExited = new StateSignal();
    public final StateSignal editableExited = new StateSignal();
    public final StateSignal dndExited = new StateSignal();
    // input signals
    protected final StateSignal staticHint = new StateSignal();
    protected final StateSignal dndHint = new StateSignal();
    protected final StateSignal editableHint = new StateSignal();
    protected final StateSignal dropHint = new StateSignal();

    public LWindow(Context context) {
        this(context, null);
    }

    public LWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initStateMachine();
    }

    // set up state machine: 1 = static, 2 = editable, 3 = drag and drop
    private void initStateMachine() {
        sm = new StateMachine();

        State s1 = new State(1);
        State s2 = new State(2);
        State s3 = new State(3);
        sm.addState(s1);
        sm.addState(s2);
        sm.addState(s3);
        // Editable can be reached from static or from drag and drop, static only from editable,
        // and drag and drop from static or editable.
        sm.addTransition(editableHint, s1, s2);
        sm.addTransition(editableHint, s3, s2);
        sm.addTransition(staticHint, s2, s1);
        sm.addTransition(dndHint, s1, s3);
        sm.addTransition(dndHint, s2, s3);
        sm.setInitState(s1);

        // Every state change the machine reports is forwarded with its from and to state numbers
        // and its payload.
        sm.stateChanged.addListener(new StateSignal.StateSignalListener() {
            @Override
            public void onEmit(Object msg) {
                State.Message m = (State.Message) msg;
                onStateChanged(m.from, m.to, m.data);
            }
        });
    }

    // handle state change, call on*Exited and on*Entered in order, then
    // emit xxExited and xxEntered signal in order
    private void onStateChanged(int from, int to, Object data) {
        // The old state is exited before the new one is entered, and each hook runs before its
        // signal, so subclasses update before outside listeners hear of it. Static to drag and
        // drop runs onStaticExited, staticExited, onDndEntered, then dndEntered.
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

    // state callback -- override these callbacks to respond to state change
    protected void onDndEntered(int from, int to, Object data) {
    }

    protected void onDndExited(int from, int to, Object data) {
    }

    protected void onStaticEntered(int from, int to, Object data) {
    }

    protected void onStaticExited(int from, int to, Object data) {
    }

    protected void onEditableEntered(int from, int to, Object data) {
    }

    protected void onEditableExited(int from, int to, Object data) {
    }

    /**
     * Repeated calls with the same target do nothing. The callback runs before the field is
     * updated, so inside it the getter still returns the old container.
     */
    public void setDragViewInWindowComponent(ConstVal.ItemsContainerType target) {
        if (target != mDragViewInWindowComponent) {
            onDragViewInWindowComponentChanged(mDragViewInWindowComponent, target);
            mDragViewInWindowComponent = target;
        }
    }

    protected ConstVal.ItemsContainerType getDragViewInWindowComponent() {
        return mDragViewInWindowComponent;
    }

    protected abstract void onDragViewInWindowComponentChanged(
            ConstVal.ItemsContainerType oldContainer, ConstVal.ItemsContainerType newContainer);

    /**
     * Does nothing by default, so windows that have no theme drawables can ignore it.
     */
    public void changeTheme(HashMap<String, Drawable> themeMap) {

    }
}
