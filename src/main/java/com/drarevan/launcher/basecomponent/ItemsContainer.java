/*
 * A view group that tracks its mode with a three-state machine: static, editable and
 * drag-and-drop. Subclasses fire the protected hint signals to request transitions. The machine's
 * stateChanged signal is routed through onStateChanged, which calls the matching protected exit
 * hook and emits the public exited signal, then does the same for the entered state. Outside code
 * listens on the public signals, while subclasses override the hooks. The drag-and-drop requests
 * and the theming and press handlers are default hooks for subclasses to fill in.
 */
package com.drarevan.launcher.basecomponent;

import android.animation.AnimatorSet;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.statemachine.State;
import com.drarevan.launcher.statemachine.StateMachine;
import com.drarevan.launcher.statemachine.StateSignal;

import java.util.HashMap;
import java.util.List;

public abstract class ItemsContainer extends ViewGroup {
    public final StateSignal staticEntered = new StateSignal();
    public final StateSignal editableEntered = new StateSignal();
    public final StateSignal dndEntered = new StateSignal();
    public final StateSignal staticExited = new StateSignal();
    public final StateSignal editableExited = new StateSignal();
    public final StateSignal dndExited = new StateSignal();
    /**
     * Transition Signals
     */
    protected final StateSignal staticHint = new StateSignal();
    protected final StateSignal dndHint = new StateSignal();
    protected final StateSignal editableHint = new StateSignal();
    protected final StateSignal dropHint = new StateSignal();

    /**
     * Created in the constructor, so getCurrentState works as soon as the view exists.
     */
    protected StateMachine sm;

    protected DragView dragView;

    protected AnimatorSet itemsEditableAnimatorSet;
    protected List<AppItem> mAppItemList;
    protected Context mContext;
    protected ItemsContainerInfo mInfo;

    /**
     * Returns the numeric type of the current state (1, 2 or 3), matching the ids given in
     * initStateMachine; it is 1 right after construction because the static state is set as the
     * initial state.
     */
    public int getCurrentState() {
        return sm.currentState().type();
    }

    public ItemsContainer(Context context) {
        this(context, null);
    }

    public ItemsContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ItemsContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mContext = context;
        initStateMachine();

    }

    // States: 1 = static, 2 = editable, 3 = drag and drop
    private void initStateMachine() {
        sm = new StateMachine();
        State s = new State(1);
        State e = new State(2);
        State d = new State(3);
        sm.addState(s);
        sm.addState(e);
        sm.addState(d);

        // Static is reachable only from editable, so returning from drag-and-drop to static takes
        // two steps, with editableHint first and then staticHint.
        sm.addTransition(editableHint, s, e);
        sm.addTransition(editableHint, d, e);
        sm.addTransition(staticHint, e, s);
        sm.addTransition(dndHint, s, d);
        sm.addTransition(dndHint, e, d);

        sm.setInitState(s);
        // Turns the machine's generic message into typed from and to calls; the cast assumes
        // stateChanged always carries a State.Message.
        sm.stateChanged.addListener(new StateSignal.StateSignalListener() {
            @Override
            public void onEmit(Object _data) {
                State.Message msg = (State.Message) _data;
                onStateChanged(msg.from, msg.to, msg.data);
            }
        });
    }

    /**
     * Exit handling runs before entry handling, so for a move from 2 to 3 the editable exit hook
     * and editableExited fire before the drag-and-drop entry hook and dndEntered. Each hook runs
     * before its public signal, so subclass state is already updated when outside listeners are
     * called.
     */
    private void onStateChanged(int from, int to, Object data) {
        if (from == 1) {
            this.onStaticExited(from, to, data);
            staticExited.emit(data);
        }
        if (from == 2) {
            this.onEditableExited(from, to, data);
            editableExited.emit(data);
        }
        if (from == 3) {
            this.onDndExited(from, to, data);
            dndExited.emit(data);
        }
        if (to == 1) {
            this.onStaticEntered(from, to, data);
            staticEntered.emit(data);
        }
        if (to == 2) {
            this.onEditableEntered(from, to, data);
            editableEntered.emit(data);
        }
        if (to == 3) {
            this.onDndEntered(from, to, data);
            dndEntered.emit(data);
        }
    }

    protected void onStaticEntered(int from, int to, Object data) {

    }

    protected void onStaticExited(int from, int to, Object data) {

    }

    protected void onEditableEntered(int from, int to, Object data) {

    }

    protected void onEditableExited(int from, int to, Object data) {

    }

    protected void onDndEntered(int from, int to, Object data) {

    }

    protected void onDndExited(int from, int to, Object data) {

    }

    /**
     * By default every drop is accepted; subclasses override this to reject an item type or a
     * cell.
     */
    public boolean requestDragViewOnDrop(ConstVal.ItemType type, int column, int row) {
        return true;
    }

    public void requestDndItemAdded(int column, int row) {

    }

    public void requestDndItemRemoved(int column, int row) {

    }

    public void requestDndItemLeaved() {

    }

    public boolean isActivityState() {
        return true;
    }

    public void removeItemFromUsr(AppItem _item) {
        boolean isButton = _item instanceof LauncherButton;
    }

    /**
     * The only abstract method here, so every concrete container must handle movement of the drag
     * view.
     */
    public abstract void dragViewPositionChanged(int x, int y);

    public List<AppItem> getAppItemsList() {
        return mAppItemList;
    }

    public void changeTheme(HashMap<String, Drawable> mCustomIconsMap,
                            HashMap<String, String> mCustomNamesMap) {

    }

    public void pressEventInContentHandler(int x, int y) {

    }
}
