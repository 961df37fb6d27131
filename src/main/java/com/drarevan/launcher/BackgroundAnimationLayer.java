/*
 * Splits a snapshot of the launcher page into an upper and a lower image at a chosen point, so the
 * two halves can be shown and moved as separate views. generateView records the split point,
 * clipBackground captures the page through its drawing cache and cuts it at mSplitY minus the
 * status bar height, and fillBackgroundLayer puts the two ImageViews into the up and down
 * containers. onLayout then places those containers from the margins in upCLP and downCLP.
 * setScreen must be called before generateView, and release must run between two generateView
 * calls because it recycles the bitmaps and detaches the image views. Private helpers draw a white
 * split line with a triangular peak or notch, and erase or keep a triangle in a bitmap with
 * Porter-Duff modes.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.List;

class BackgroundAnimationLayer extends RelativeLayout {
    private static String TAG = "com.drarevan.launcher.FolderUxAnimationLayer";
    private LinearLayout mBackgroundContainer;
    private ViewGroup mTriangleContainer;
    private ViewGroup mUpViewContainer;

    private ViewGroup mDownViewContainer;
    // the y coordinate of where the view split.
    private int mSplitY;
    private int mSplitX;

    private int mStatusBarHeight;
    /**
     * Minimum gap in dp, turned into pixels in the constructor and only handed out through
     * getMinGap.
     */
    private int mMinGap = 60;
    private Context mContext;
    private ImageView mUpView;
    private ImageView mDownView;
    /**
     * Half-width and height of the split-line triangle, in dp until the constructor scales it to
     * pixels; getTriangleHeight returns it.
     */
    private int mLeftVertexOffset = 15;
    // I use this to clip image's upper parts
    private Path mPath;
    // I use this to add border .
    private Paint mPaint;
    /**
     * Margins kept here are what onLayout uses to position the up container, so changing topMargin
     * moves that half.
     */
    private LayoutParams upCLP;
    private LayoutParams downCLP;
    private Bitmap mWallpaper = null;
    /**
     * Alpha out of 255 for the white split line.
     */
    private int mlineAlpha = 180;
    /**
     * Width given to both image views; clipBackground replaces this default with the screen width
     * before fillBackgroundLayer reads it.
     */
    private int windowWidth = 720;
    private Bitmap mUpBitmap;
    private Bitmap mDownBitmap;
    private Bitmap mCopyBitmap;

    public BackgroundAnimationLayer(Context context) {
        super(context);
        mContext = context;
        mBackgroundContainer = new LinearLayout(context);
        mBackgroundContainer.setOrientation(LinearLayout.VERTICAL);

        mUpViewContainer = new RelativeLayout(context);
        upCLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mUpViewContainer.setLayoutParams(upCLP);

        mDownViewContainer = new RelativeLayout(context);
        downCLP = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mDownViewContainer.setLayoutParams(downCLP);

        mTriangleContainer = new TriangleView(context);

        mBackgroundContainer.addView(mUpViewContainer);
        mBackgroundContainer.addView(mDownViewContainer);
        addView(mTriangleContainer);
        addView(mBackgroundContainer);

        mUpView = new ImageView(context);
        mDownView = new ImageView(context);

        // Status bar height is taken as a fixed 25dp, e.g. 50px at density 2; the dp fields are
        // scaled the same way, so 15dp becomes 30px and 60dp becomes 120px.
        mStatusBarHeight = (int) Math.ceil(25 * getResources().getDisplayMetrics().density);
        mLeftVertexOffset = (int) Math.ceil(mLeftVertexOffset * getResources().getDisplayMetrics().density);
        mMinGap = (int) Math.ceil(mMinGap * getResources().getDisplayMetrics().density);
        // default;
        mSplitX = 0;
        mSplitY = MainWindow.getScreenHeight() / 3;
        mPath = new Path();
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setFilterBitmap(true);

        // These containers have not been laid out yet, so getTop, getLeft, getWidth and getHeight
        // give 0 and both margins start at 0; onLayout sizes the containers from the screen
        // dimensions, not from these widths and heights.
        upCLP.topMargin = mUpViewContainer.getTop();
        upCLP.width = mUpViewContainer.getWidth();
        upCLP.height = mUpViewContainer.getHeight();
        upCLP.leftMargin = mUpViewContainer.getLeft();
        mUpViewContainer.layout(upCLP.leftMargin, upCLP.topMargin, upCLP.leftMargin + upCLP.width, upCLP.topMargin
                + upCLP.height);

        downCLP.topMargin = mDownViewContainer.getTop();
        downCLP.width = mDownViewContainer.getWidth();
        downCLP.height = mDownViewContainer.getHeight();
        downCLP.leftMargin = mDownViewContainer.getLeft();
        mDownViewContainer.layout(downCLP.leftMargin, downCLP.topMargin, downCLP.leftMargin + downCLP.width,
                downCLP.topMargin + downCLP.height);
    }

    public void generateView(int x, int y, ConstVal.TriangleDirection direction) {
        final int mb = 1024 * 1024;
        // Sizes are divided by 1024*1024, so they are logged in whole megabytes.
        Log.e(TAG, "runtime memory--->total:" + Runtime.getRuntime().totalMemory() / mb + "free memory:"
                + Runtime.getRuntime().freeMemory() / mb + "max mem:" + Runtime.getRuntime().maxMemory() / mb);
        setVisibility(View.VISIBLE);
        mSplitX = x;
        mSplitY = y;// approximate value.

        // Moves the lower half to the split line in this layer's coordinates, e.g. y=800 with a
        // 50px status bar gives topMargin 750, which onLayout then applies.
        downCLP.topMargin = mSplitY - mStatusBarHeight;
        clipBackground();
        // A null snapshot means clipBackground already showed an error toast, so the image views
        // are not added.
        if (mWallpaper == null) {
            return;
        }
        fillBackgroundLayer();
    }

    public ViewGroup getBackgroundUpView() {
        return mUpViewContainer;
    }

    /**
     * Copies the container's current top back into its margin so the next onLayout keeps it where
     * it was moved rather than snapping back.
     */
    public void updateBackgroundUpViewLayout() {
        upCLP.topMargin = mUpViewContainer.getTop();
    }

    public void updateBackgroundDownViewLayout() {
        downCLP.topMargin = mDownViewContainer.getTop();
    }

    public ViewGroup getBackgroundDownView() {
        return mDownViewContainer;
    }

    public ViewGroup getTriangleView() {
        return mTriangleContainer;
    }

    public int getTriangleHeight() {
        return mLeftVertexOffset;
    }

    public int getStatusBarHeight() {
        return mStatusBarHeight;
    }

    public int getMinGap() {
        return mMinGap;
    }

    public void setScreen(LauncherPage screen) {
        mLauncherPage = screen;
    }

    /**
     * Recycled bitmaps cannot be drawn again, so the image views are removed from their containers
     * here; that also lets fillBackgroundLayer add them again on the next generateView.
     */
    public void release() {
        if (mUpBitmap != null) {
            mUpBitmap.recycle();
        }
        if (mDownBitmap != null) {
            mDownBitmap.recycle();
        }
        if (mCopyBitmap != null) {
            mCopyBitmap.recycle();
        }
        if (mWallpaper != null) {
            mWallpaper.recycle();
        }
        System.gc();

        mTriangleContainer.removeAllViewsInLayout();
        mUpViewContainer.removeAllViewsInLayout();
        mDownViewContainer.removeAllViewsInLayout();
        setVisibility(View.GONE);
    }

    public class TriangleView extends FrameLayout {

        public TriangleView(Context context) {
            super(context);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            if (ConstVal.DEBUG_LAYOUT)
                Log.d(TAG, "on layout:");
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The background container fills the layer, while each half is placed at its own margin
        // with the full screen width and height, so the lower half reaches past the bottom, e.g.
        // top 750 on a 1280px screen spans 750 to 2030.
        mBackgroundContainer.layout(0, 0, r - l, b - t);

        int right = upCLP.leftMargin + MainWindow.getScreenWidth();
        int bottom = upCLP.topMargin + MainWindow.getScreenHeight();
        mUpViewContainer.layout(upCLP.leftMargin, upCLP.topMargin, right, bottom);
        right = downCLP.leftMargin + MainWindow.getScreenWidth();
        bottom = downCLP.topMargin + MainWindow.getScreenHeight();
        mDownViewContainer.layout(downCLP.leftMargin, downCLP.topMargin, right, bottom);

    }

    /**
     * Returns null when the view gives no drawing cache; in both paths the cache is switched off
     * again so the view goes back to drawing normally.
     */
    private Bitmap getViewBitmap(View v) {
        Bitmap bitmap = null;
        v.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            v.setDrawingCacheEnabled(false);
            return null;
        }
        bitmap = Bitmap.createBitmap(cacheBitmap);
        cacheBitmap.recycle();
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    private void fillBackgroundLayer() {
        // Each ImageView can have only one parent, so calling this twice without release in
        // between throws from addView.
        mUpViewContainer.addView(mUpView, windowWidth, mSplitY - mStatusBarHeight);
        mUpViewContainer.layout(0, 0, MainWindow.getScreenWidth(), MainWindow.getScreenHeight());
        // Lower view height is the rest of the snapshot below the cut, e.g. a 1200px snapshot cut
        // at 800 with a 50px status bar gives 1200 - 800 + 50 = 450.
        mDownViewContainer.addView(mDownView, windowWidth, mWallpaper.getHeight() - mSplitY + mStatusBarHeight);
        mDownViewContainer.layout(0, mSplitY - mStatusBarHeight, MainWindow.getScreenWidth(),
                MainWindow.getScreenHeight());

    }

    private LauncherPage mLauncherPage;

    // clip background into two part.
    private void clipBackground() {
        // Depends on setScreen having set mLauncherPage; each app item's own drawing cache is
        // turned off before the page is captured.
        final List<AppItem> appItemList = mLauncherPage.getLauncherPageButtonList();
        for (AppItem item : appItemList) {
            item.setDrawingCacheEnabled(false);
        }

        mWallpaper = getViewBitmap(mLauncherPage);
        if (mWallpaper == null) {
            Log.d(TAG, "wall paper is null!!");
            Toast.makeText(mContext, mContext.getResources().getString(R.string.wallpaper_get_error), Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        windowWidth = MainWindow.getScreenWidth();
        // If the cut would fall at or below the snapshot's bottom, e.g. height 700 with split 800
        // and status bar 50, the upper part takes the first 650 rows and the lower part only the
        // last 50, so neither Bitmap.createBitmap call reads past the edge.
        if (mSplitY - mStatusBarHeight >= mWallpaper.getHeight()) {
            mUpBitmap = Bitmap.createBitmap(mWallpaper, 0, 0, mWallpaper.getWidth(), mWallpaper.getHeight()
                    - mStatusBarHeight);
            processRawUpImageUsingClipPath(mUpBitmap);
            mDownBitmap = Bitmap.createBitmap(mWallpaper, 0, mWallpaper.getHeight() - mStatusBarHeight,
                    mWallpaper.getWidth(), mStatusBarHeight);
            processRawDownImageUsingClipPath(mDownBitmap);
        }

        else {
            // Usual case: upper part is rows 0 to mSplitY - mStatusBarHeight and the lower part
            // starts exactly there.
            mUpBitmap = Bitmap.createBitmap(mWallpaper, 0, 0, mWallpaper.getWidth(), mSplitY - mStatusBarHeight);
            processRawUpImageUsingClipPath(mUpBitmap);
            mDownBitmap = Bitmap.createBitmap(mWallpaper, 0, mSplitY - mStatusBarHeight, mWallpaper.getWidth(),
                    mWallpaper.getHeight() - mSplitY + mStatusBarHeight);
            processRawDownImageUsingClipPath(mDownBitmap);
        }

    }

    private void processRawUpImageUsingClipPath(Bitmap upBitmap) {

        mUpView.setImageBitmap(upBitmap);

    }

    private void processRawDownImageUsingClipPath(Bitmap downBitmap) {

        mDownView.setImageBitmap(downBitmap);

    }

    // draw lines
    private void drawLineWithTriangle(Canvas canvas) {
        // The line sits one pixel above the cut. With mSplitX 360, offset 30 and lineY 749, the
        // segments run from 0 to 330, up to the peak at (360, 719), down to 390, then on to the
        // screen width.
        int lineY = mSplitY - mStatusBarHeight - 1;// correct line placement

        // Resetting clears any xfermode left on the shared paint by the clip methods, so the line
        // is drawn normally.
        mPaint.reset();
        mPaint.setColor(Color.WHITE);
        // set line alpha

        // left part.
        mPaint.setAlpha(mlineAlpha);
        canvas.drawLine(0, lineY, mSplitX - mLeftVertexOffset, lineY, mPaint);

        // middle part.
        canvas.drawLine(mSplitX - mLeftVertexOffset, lineY, mSplitX, lineY - mLeftVertexOffset, mPaint);
        canvas.drawLine(mSplitX, lineY - mLeftVertexOffset, mSplitX + mLeftVertexOffset, lineY, mPaint);
        // right part .
        canvas.drawLine(mSplitX + mLeftVertexOffset, lineY, MainWindow.getScreenWidth(), lineY, mPaint);
    }

    private void drawLineWithDownTriangle(Canvas canvas) {
        // Same line at the top edge of the lower bitmap, but the triangle points down; the flat
        // one-pixel step and the right arm shifted by one keep the two arms joined.
        int lineY = 0;// correct line placement

        mPaint.reset();
        mPaint.setColor(Color.WHITE);
        // set line alpha
        // left part.
        mPaint.setAlpha(mlineAlpha);
        canvas.drawLine(0, lineY, mSplitX - mLeftVertexOffset, lineY, mPaint);

        // middle part.
        canvas.drawLine(mSplitX - mLeftVertexOffset, lineY, mSplitX, lineY + mLeftVertexOffset, mPaint);
        // the + 1 to ensure their intersect.
        canvas.drawLine(mSplitX, lineY + mLeftVertexOffset, mSplitX + 1, lineY + mLeftVertexOffset, mPaint);
        canvas.drawLine(mSplitX + 1, lineY + mLeftVertexOffset, mSplitX + mLeftVertexOffset + 1, lineY, mPaint);

        // right part .
        canvas.drawLine(mSplitX + mLeftVertexOffset, lineY, MainWindow.getScreenWidth(), lineY, mPaint);
    }

    /**
     * Clip triangle area from given bitmap
     * 
     * @param tmpBitmap destination bitmap.
     */
    private void clipUpTriangle(Bitmap tmpBitmap) {
        // Drawing on a bitmap through new Canvas needs a mutable bitmap. The line is drawn first,
        // and then the canvas is clipped to the triangle above it.
        int triangleLineY = mSplitY - mStatusBarHeight;
        Canvas canvas = new Canvas(tmpBitmap);
        drawLineWithTriangle(canvas);
        // clip triangle parts.
        mPaint.reset();
        // Automatically delete the part which overlaps with the previous
        // content.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mPath.reset();
        mPath.moveTo(mSplitX - mLeftVertexOffset, triangleLineY);
        mPath.lineTo(mSplitX, triangleLineY - mLeftVertexOffset);
        mPath.lineTo(mSplitX + mLeftVertexOffset, triangleLineY);
        mPath.close();

        canvas.clipPath(mPath);
        canvas.drawPath(mPath, mPaint);
    }

    /**
     * Mirror of clipUpTriangle for the lower half: the notch starts at y=0 and points down by
     * mLeftVertexOffset.
     */
    private void clipDownTriangle(Bitmap tmpBitmap) {
        Canvas canvas = new Canvas(tmpBitmap);
        drawLineWithDownTriangle(canvas);
        // clip triangle parts.
        mPaint.reset();
        // Automatically delete the part which overlaps with the previous
        // content.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        mPath.reset();
        mPath.moveTo(mSplitX - mLeftVertexOffset, 0);
        mPath.lineTo(mSplitX, 0 + mLeftVertexOffset);
        mPath.lineTo(mSplitX + mLeftVertexOffset, 0);
        mPath.close();

        canvas.clipPath(mPath);
        canvas.drawPath(mPath, mPaint);

    }

    // clip up triangle
    private void reverseClipUpTriangle(Bitmap tmpBitmap) {

        // The polygon covers everything above the split line except the raised triangle, and CLEAR
        // erases it, so only the triangle survives. The corner at the bitmap's bottom right lies
        // on the split line when the bitmap is exactly mSplitY - mStatusBarHeight tall, as
        // mUpBitmap is in the usual case.
        int triangleLineY = mSplitY - mStatusBarHeight;
        Canvas canvas = new Canvas(tmpBitmap);
        // previous draw region will be clear.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(0, triangleLineY);
        mPath.lineTo(mSplitX - mLeftVertexOffset, triangleLineY);
        mPath.lineTo(mSplitX, triangleLineY - mLeftVertexOffset);
        mPath.lineTo(mSplitX + mLeftVertexOffset, triangleLineY);
        mPath.lineTo(tmpBitmap.getWidth(), tmpBitmap.getHeight());

        mPath.lineTo(tmpBitmap.getWidth(), 0);
        mPath.close();
        canvas.clipPath(mPath);

        canvas.drawPath(mPath, mPaint);
    }

    private void reverseClipDownTriangle(Bitmap tmpBitmap) {
        Canvas canvas = new Canvas(tmpBitmap);
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // The polygon runs along the top edge around the downward notch and then around the rest
        // of the bitmap, so CLEAR erases all but the triangle hanging from y=0.
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(mSplitX - mLeftVertexOffset, 0);
        mPath.lineTo(mSplitX, 0 + mLeftVertexOffset);
        mPath.lineTo(mSplitX + mLeftVertexOffset, 0);
        mPath.lineTo(tmpBitmap.getWidth(), 0);
        mPath.lineTo(tmpBitmap.getWidth(), tmpBitmap.getHeight());

        mPath.lineTo(0, tmpBitmap.getHeight());
        mPath.close();
        canvas.clipPath(mPath);

        canvas.drawPath(mPath, mPaint);
    }
}
