/*
 * Builds a framed tile with one clickable image over a background drawable; tapping the image
 * opens the given URL through an ACTION_VIEW intent in a new task. The constructor picks the
 * image's corner from substrings of the URL. onMeasure then sizes the image from this view's
 * height and adds a margin on the matching side before FrameLayout measures. onDraw strokes a
 * rectangle around the tile, then draws the children.
 */
package com.drarevan.launcher.initwidget.adwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class DrarevanAppView extends FrameLayout{

    private Context mContext;
    private ImageView button;
    private Intent mIntent;
    private Paint mStrokePaint;
    private Rect outline;
    private Rect bounds;
    private String url;

    public DrarevanAppView(Context context, int buttonResId, String url, int bgResId) {
        super(context);
        // FrameLayout skips onDraw by default; clearing this flag is what lets the outline in
        // onDraw appear.
        setWillNotDraw(false);

        mStrokePaint = new Paint();
        outline = new Rect();
        bounds = new Rect();

        this.url = url;
        mContext = context;
        mIntent = new Intent();

        mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        button = new ImageView(context);
        button.setImageResource(buttonResId);
        // Width and height start at zero and are overwritten in onMeasure on every measure pass.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(0, 0);
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;

        // app exception
        if (url.contains("bluesky")) {
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        }
        // These checks run in order, so a URL matching more than one substring gets the gravity of
        // the last match.
        if (url.contains("OceanDiscovery")) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        }
        if (url.contains("purewater")) {
            params.gravity = Gravity.LEFT | Gravity.BOTTOM;
        }
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.startActivity(mIntent);
            }
        });

        addView(button, params);
        setBackgroundResource(bgResId);
    }

    @Override
    protected void onMeasure(int wWidthSpec, int wHeightSpec) {
        int wHeight = MeasureSpec.getSize(wHeightSpec);


        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        // Example: a 400px height gives a 72px-tall image, (int)(400*0.18*2.7328243)=196px wide,
        // with a (int)9.8=9px bottom margin; the params must change before super.onMeasure so
        // FrameLayout measures the image at this size.
        params.height = (int)(0.18f * wHeight);
        params.width = (int)(wHeight * 0.18f * 2.7328243f);
        params.bottomMargin = (int)(0.05f * params.width);


        // The side margin follows the gravity chosen in the constructor, and images centred
        // horizontally get no side margin.
        if (url.contains("bluesky") || url.contains("purewater")) {
            params.leftMargin = (int)(0.05f * params.width);
        } else if (!url.contains("OceanDiscovery")){
            params.rightMargin = (int)(0.05f * params.width);
        }

        super.onMeasure(wWidthSpec, wHeightSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mStrokePaint.setARGB(255, 158, 19, 205);
        mStrokePaint.setStyle(Paint.Style.STROKE);
        mStrokePaint.setStrokeWidth(5.0f);
        canvas.getClipBounds(bounds);
        // The rectangle runs from the origin to the clip bounds' right and bottom edges and is
        // drawn before super.onDraw, so children paint over it.
        outline.set(0, 0, bounds.right, bounds.bottom);
        canvas.drawRect(outline, mStrokePaint);
        super.onDraw(canvas);
    }
}
