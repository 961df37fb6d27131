/*
 * Full-size overlay that centers a progress bar, blocks touches beneath it, and advances the bar
 * until hidden. showLoader posts a loop to one background HandlerThread shared by every instance;
 * each second the loop updates iCount and sends NEXT to mHandler, which sets the bar's progress on
 * the thread that built the view. hideLoader clears isRun to end the loop and sends STOP, which
 * hides the bar and detaches the view.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class LoadingView extends RelativeLayout {

    static private final int STOP = 0x10000;
    static private final int NEXT = 0x10001;

    private ProgressBar loadingProgress;
    /**
     * Static and started once per process; because all instances share its single looper, a second
     * view's loop waits until the first loop exits.
     */
    private static HandlerThread mThread = new HandlerThread("loading");
    static {
        mThread.start();
    }
    private int iCount = 0;
    private Handler startLoader;
    /**
     * Volatile since the UI thread writes it and the loader thread polls it.
     */
    private volatile boolean isRun = false;

    private Runnable startRunnable;

    public LoadingView(Context context) {
        super(context);
        RelativeLayout.LayoutParams flp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(flp);
        this.setGravity(Gravity.CENTER);
        loadingProgress = (ProgressBar) LayoutInflater.from(context).inflate(R.layout.loading_progress, null);
        loadingProgress.setProgress(0);
        addView(loadingProgress);

        startLoader = new Handler(mThread.getLooper());

        // The no-argument Handler binds to the constructing thread's looper, so the view must be
        // built on a thread with a looper, normally the UI thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NEXT:
                        loadingProgress.setVisibility(View.VISIBLE);
                        if (Thread.currentThread().isInterrupted()) {
                            break;
                        }
                        loadingProgress.setProgress(iCount);
                        break;
                    case STOP:
                        loadingProgress.setVisibility(View.GONE);
                        ViewParent parent = getParent();
                        if (parent != null) {
                            ((ViewGroup) getParent()).removeView(LoadingView.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        startRunnable = new Runnable() {

            @Override
            public void run() {
                short i = 0;
                while (isRun) {
                    try {
                        i++;
                        // Progress steps by 5 each second: i = 1 gives 10, i = 21 gives 110, after
                        // which i resets to 0 and the next tick shows 10 again.
                        iCount = (i + 1) * 5;
                        Thread.sleep(1000);
                        Message msg = new Message();
                        msg.what = NEXT;
                        msg.setTarget(mHandler);
                        if (i > 20) {
                            i = 0;
                        }
                        msg.sendToTarget();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            }
        };
    }

    private Handler mHandler;

    public void showLoader() {
        // Guard keeps a second call from posting another copy of the loop while one is running.
        if (!isRun) {
            isRun = true;
            startLoader.post(startRunnable);
        }
    }

    public void hideLoader() {
        // The loop sees this only at its next check, which can be up to one second of sleep later.
        isRun = false;
        Message mesg = new Message();
        mesg.what = STOP;
        mesg.setTarget(mHandler);
        mesg.sendToTarget();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // Consumes every touch so the views underneath cannot be used while loading.
        return (true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        return (true);
    }
}
