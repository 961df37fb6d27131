/*
 * Shows one widget provider in a drawer page as a framed preview image above a row holding its
 * label and its cell span, and starts a drag on long press. setInfo resolves the installed
 * AppWidgetProviderInfo whose package and class match the item data, writes the computed span back
 * into that data, then builds the views with initView. Preview loading has two phases:
 * loadWidgetPreviewsInBackground renders a bitmap into the shared data.generatedImages list and
 * records its index, and onSyncWidgetPageItems later reads that index and applies the bitmap and
 * texts. Drag handling hides the frame and text while dragging and restores them on exit, and
 * label visibility follows a stored preference.
 */
package com.drarevan.launcher;

import android.app.ActivityManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class WidgetItem
        extends AppItem
        implements DragView.DragViewObserver, PreferencesManager.OnPreferenceChangedListener {

    private static String TAG = "WidgetItem";
    /**
     * Position of this item's bitmap in data.generatedImages; written by the background pass and
     * read by onSyncWidgetPageItems, so both must see the same list.
     */
    private int previewIndex = 0;
    private WidgetItemInfo mInfo;
    private AppWidgetProviderInfo mProviderInfo;
    private Context mContext;

    /**
     * Icon size in pixels for fallback previews; once a 1x1 fallback is drawn it becomes 48 and
     * stays 48 for every later call on this instance.
     */
    private int mAppIconSize = 64;
    /**
     * Density passed to getDrawableForDensity so provider icons load at the launcher's large-icon
     * density.
     */
    private int mIconDpi;
    /**
     * Yields text such as "4 x 2" from the horizontal and vertical spans.
     */
    private String mDimensionsFormatString;

    private LinearLayout itemLayout = null;
    private ImageView image = null;
    private LinearLayout textLayout = null;
    private TextView name = null;
    private TextView dims = null;
    /**
     * Zero means unset; initView replaces an unset pair with 200 x 200, and only maxWidth limits
     * the rendered preview.
     */
    private int maxWidth = 0;
    private int maxHeight = 0;
    /**
     * Inset of the preview inside its frame; applyPreview sets it as padding and getPreviewSize
     * subtracts it.
     */
    private final Rect mOriginalImagePadding = new Rect(20,20,20,20);
    /**
     * Raw screen coordinates of the last touch-down, used as the drag origin in onDndEntered.
     */
    private float mMotionDownX;
    private float mMotionDownY;

    private SharedPreferences sp;

    public WidgetItem(Context context, AttributeSet attrs) {
        super(context, null);
        mContext = context;
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        mIconDpi = activityManager.getLauncherLargeIconDensity();
        mDimensionsFormatString = "%1$d x %2$d";
        // The same "Settings" preferences are read by hideWidgetLabel; registering with the
        // singleton makes onPreferenceChanged fire for this item.
        sp = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
        PreferencesManager.getInstance().addPreferenceChangedListener(this);
    }

    public WidgetItem(Context context) {
        this(context, null);
    }

    public AppWidgetProviderInfo getItemInfo() {
        return mProviderInfo;
    }

    public void setMaxWidthHeight(int width, int height){
        maxWidth = width;
        maxHeight = height;
    }

    /**
     * Builds a vertical layout with the image on top and a horizontal text row below, where the
     * name takes the spare width (weight 1) and the dimensions keep their natural width at the
     * right. The last three calls need itemLayout and name to exist, so they run after the views
     * are added.
     */
    public void initView(){
        image = new ImageView(mContext);
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        lpImage.weight = 1;
        lpImage.leftMargin = LConfig.WidgetPage.leftMargin;
        lpImage.rightMargin = LConfig.WidgetPage.rightMargin;
        lpImage.topMargin = LConfig.WidgetPage.topMargin;
        image.setLayoutParams(lpImage);
        Drawable drawable = this.getResources().getDrawable(R.drawable.widget_container_holo);
        image.setBackgroundDrawable(drawable);

        textLayout = new LinearLayout(mContext);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)); 
        name = new TextView(mContext);
        name.setTextColor(0xffffffff);
        LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lpName.weight = 1;
        lpName.leftMargin = LConfig.WidgetPage.leftMargin;
        name.setLayoutParams(lpName);

        dims = new TextView(mContext);
        LinearLayout.LayoutParams lpDims = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        lpDims.weight = 0;
        lpDims.rightMargin = LConfig.WidgetPage.rightMargin;
        dims.setLayoutParams(lpDims);

        if (maxWidth == 0 || maxHeight == 0) {
            maxWidth = 200;
            maxHeight = 200;
        }

        itemLayout = new LinearLayout(mContext);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.addView(image);
        textLayout.addView(name);
        textLayout.addView(dims);
        itemLayout.addView(textLayout); 

        addView(itemLayout);
        setUp();
        setEventListener();
        hideWidgetLabel();
    }

    private void setUp(){
        dragView = (DragView) ViewComponentsFactory.createDragView(getContext());
    }

    /**
     * Does nothing until setInfo has found a provider. Exceptions are caught and printed, so a
     * provider whose preview fails adds no bitmap and leaves previewIndex unchanged.
     */
    public void loadWidgetPreviewsInBackground(AppsCustomizeAsyncTask task, AsyncTaskPageData data) {
        if (mProviderInfo == null) {
            return;
        }

        ArrayList<Bitmap> images = data.generatedImages;

        final int[] cellSpans = getSpanForWidget(mContext, mProviderInfo);

        try {

            Bitmap b = getWidgetPreview(mProviderInfo.provider,mProviderInfo.previewImage, mProviderInfo.icon, cellSpans[0],cellSpans[1], maxWidth, maxHeight);
            images.add(b);

            // Bitmap does not override equals, so indexOf finds this exact instance.
            previewIndex = images.indexOf(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The bounds check skips the update when the recorded index does not fit the list. Passing -1
     * keeps the image's current max width.
     */
    public void onSyncWidgetPageItems(AsyncTaskPageData data) {
        if (previewIndex >= 0 && previewIndex < data.generatedImages.size()) {
            Bitmap preview = data.generatedImages.get(previewIndex);
            applyFromAppWidgetProviderInfo(mProviderInfo, -1);
            applyPreview(new FastBitmapDrawable(preview));
        }
    }

    /**
     * A maxWidth of -1 or less leaves the image's max width as it is; a null info changes nothing.
     */
    public void applyFromAppWidgetProviderInfo(AppWidgetProviderInfo info, int maxWidth) {
        if (info == null) return;
        if (maxWidth > -1) {
            image.setMaxWidth(maxWidth);
        }
        image.setContentDescription(info.label);

        name.setText(info.label);
        
        if (dims != null) {
            final int[] spanXY = getSpanForWidget(mContext, info);
            dims.setText(String.format(mDimensionsFormatString, spanXY[0], spanXY[1]));
        }

    }

    /**
     * Space left for the preview inside the frame: for a 240x200 image this gives 200 x 180,
     * because only the top padding is removed vertically.
     */
    public int[] getPreviewSize(){
        int[] maxSize = new int[]{image.getWidth()-mOriginalImagePadding.left - mOriginalImagePadding.right,
                image.getHeight()-mOriginalImagePadding.top};
        return maxSize;
    }

    public void applyPreview(FastBitmapDrawable preview) {
        if (preview != null) {
            image.setImageDrawable(preview);
            image.setPadding(mOriginalImagePadding.left, mOriginalImagePadding.top, mOriginalImagePadding.right, mOriginalImagePadding.bottom);
        }
    }

    /**
     * Uses the provider's own preview drawable at its intrinsic size when it loads. Otherwise it
     * draws a fallback that tiles widget_preview_tile once per cell and places the provider icon.
     * Either result is then scaled to fit maxWidth, with the height following the same ratio. For
     * example, a 100x100 tile and a 3x2 span give 300x200, and maxWidth 200 gives a scale of 0.667
     * and a 200x133 preview. A negative maxWidth means no limit.
     */
    public Bitmap getWidgetPreview(ComponentName provider, int previewImage,
            int iconId, int cellHSpan, int cellVSpan, int maxWidth,
            int maxHeight) {
        String packageName = provider.getPackageName();
        
        if (maxWidth < 0) maxWidth = Integer.MAX_VALUE;

        Drawable drawable = null;
        if (previewImage != 0) {
            drawable = mContext.getPackageManager().getDrawable(packageName, previewImage, null);
            if (drawable == null) {
                Log.w(TAG, "Can't load widget preview drawable 0x" +
                        Integer.toHexString(previewImage) + " for provider: " + provider);
            }
        }

        int bitmapWidth;
        int bitmapHeight;
        Bitmap defaultPreview = null;
        boolean widgetPreviewExists = (drawable != null);
        if (widgetPreviewExists) {
            bitmapWidth = drawable.getIntrinsicWidth();
            bitmapHeight = drawable.getIntrinsicHeight();
        } else {
            // Spans below 1 are raised to 1 so the fallback bitmap never has zero size.
            if (cellHSpan < 1) cellHSpan = 1;
            if (cellVSpan < 1) cellVSpan = 1;

            BitmapDrawable previewDrawable = (BitmapDrawable) mContext.getResources()
                .getDrawable(R.drawable.widget_preview_tile);
            int previewDrawableWidth = previewDrawable
                    .getIntrinsicWidth();
            int previewDrawableHeight = previewDrawable
                    .getIntrinsicHeight();
            bitmapWidth = previewDrawableWidth * cellHSpan;
            bitmapHeight = previewDrawableHeight * cellVSpan;

            defaultPreview = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                    Bitmap.Config.ARGB_8888);

            Canvas c = new Canvas();
            // The tile is drawn only for multi-cell spans; a 1x1 fallback stays transparent and
            // gets a 48 px icon instead.
            if (cellHSpan > 1 || cellVSpan > 1) {
                c.setBitmap(defaultPreview);
                previewDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                previewDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                previewDrawable.draw(c);
                LauncherUtilities.freeCanvasSafely(c);
            } else {
                mAppIconSize = 48;
            }

            // Keeps the icon plus a quarter-icon margin on each side inside the smaller side,
            // never enlarging it. With a 64 px icon the needed size is 96; a smallest side of 80
            // gives a scale of 0.833, so the icon is drawn about 53 px wide.
            final int minOffset = (int) (mAppIconSize * 0.25);
            int smallestSide = Math.min(bitmapWidth, bitmapHeight);
            float iconScale = Math.min((float) smallestSide
                    / (mAppIconSize + 2 * minOffset), 1f);

            Drawable icon = null;
            // The offsets centre the icon within the first tile, not the whole bitmap. A
            // NotFoundException leaves the fallback without an icon instead of failing the
            // preview.
            try {
                int hoffset = (int) ((previewDrawableWidth - mAppIconSize * iconScale) / 2f);
                int yoffset = (int) ((previewDrawableHeight - mAppIconSize * iconScale) / 2f);

                if (iconId > 0)
                    icon = getFullResIcon(packageName, iconId);

                if (icon != null)
                    renderDrawableToBitmap(icon, defaultPreview, hoffset, yoffset, (int) (mAppIconSize * iconScale),
                            (int) (mAppIconSize * iconScale));

            } catch (Resources.NotFoundException ex) {
            }

        }
        float scale = 1f;
        // Only width is tested, so a tall preview within maxWidth keeps its full height.
        if (bitmapWidth > maxWidth) scale = maxWidth / (float) bitmapWidth;

        if (scale != 1f) {
            bitmapWidth = (int) (scale * bitmapWidth);
            bitmapHeight = (int) (scale * bitmapHeight);
        }

        Bitmap preview = Bitmap.createBitmap(bitmapWidth, bitmapHeight,
                Bitmap.Config.ARGB_8888);
        // A provider drawable is drawn straight at the target size, while the fallback bitmap is
        // resampled into it with bitmap filtering.
        if (widgetPreviewExists) {
            renderDrawableToBitmap(drawable, preview, 0, 0,
                    bitmapWidth, bitmapHeight);
        } else {
            Canvas c = new Canvas();
            Rect src = new Rect();
            Rect dest = new Rect();
            c.setBitmap(preview);
            src.set(0, 0, defaultPreview.getWidth(),
                    defaultPreview.getHeight());
            dest.set(0, 0, preview.getWidth(), preview.getHeight());
            Paint p = null;
            if (p == null) {
                p = new Paint();
                p.setFilterBitmap(true);
            }
            c.drawBitmap(defaultPreview, src, dest, p);
            LauncherUtilities.freeCanvasSafely(c);
        }

        return preview;
    }

    /**
     * Draws d into the rectangle at (x, y) of size w x h on the bitmap, with no extra canvas
     * scaling.
     */
    private void renderDrawableToBitmap(Drawable d, Bitmap bitmap, int x,
            int y, int w, int h) {
        renderDrawableToBitmap(d, bitmap, x, y, w, h, 1f);
    }

    /**
     * The drawable's bounds are saved and restored so drawing here does not change where its other
     * users draw it. A null bitmap draws nothing.
     */
    private void renderDrawableToBitmap(Drawable d, Bitmap bitmap, int x,
            int y, int w, int h, float scale) {
        if (bitmap != null) {
            Canvas c = new Canvas(bitmap);
            c.scale(scale, scale);
            Rect oldBounds = d.copyBounds();
            d.setBounds(x, y, x + w, y + h);
            d.draw(c);
            d.setBounds(oldBounds); // Restore the bounds
            LauncherUtilities.freeCanvasSafely(c);
        }
    }

    /**
     * Falls back to the system default app icon when the package cannot be found or iconId is 0.
     */
    public Drawable getFullResIcon(String packageName, int iconId) {
        Resources resources = null;
        try {
            PackageManager pm = mContext.getPackageManager();
            resources = pm.getResourcesForApplication(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            resources = null;
        }

        if (resources != null) {
            if (iconId != 0) {
                return getFullResIcon(resources, iconId);
            }
        }

        return getFullResDefaultActivityIcon();
    }

    /**
     * Falls back to the default app icon when the resource is missing at that density.
     */
    public Drawable getFullResIcon(Resources resources, int iconId) {
        Drawable d = null;
        try {
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
            d = null;
        }

        return (d != null) ? d : getFullResDefaultActivityIcon();
    }

    public Drawable getFullResDefaultActivityIcon() {
        return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
    }

    public int[] getSpanForWidget() {
        return getSpanForWidget(mContext, mProviderInfo);
    }

    /**
     * Span from the provider's minimum size, used for the dimensions text and for the spans stored
     * in setInfo.
     */
    int[] getSpanForWidget(Context context, AppWidgetProviderInfo info) {
        if(info.provider.toString().contains("com.tencent.mobileqq")){
        }
        return getSpanForWidget(context, info.provider, info.minWidth, info.minHeight);
    }
    /**
     * Same conversion applied to the minimum resize size.
     */
    int[] getMinSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return getSpanForWidget(context, info.provider, info.minResizeWidth, info.minResizeHeight);
    }
    /**
     * On API 15 and above, the default widget padding the host adds is counted before converting
     * to cells; older versions use the raw sizes.
     */
    int[] getSpanForWidget(Context context, ComponentName component, int minWidth, int minHeight) {
        if (Build.VERSION.SDK_INT < 15) {
            return computeSpanForItem(minWidth, minHeight);
        } else {
            Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context, component, null);
            int minSpanX = padding.left + minWidth + padding.right;
            int minSpanY = padding.top + minHeight + padding.bottom;
        
            return computeSpanForItem(minSpanX, minSpanY);
        }
    }

    /**
     * Divides both sizes by the same systemCellWidth and rounds up, then clamps to the page's
     * columns and rows. With a cell width of 80, a width of 250 gives ceil(3.125) = 4, which drops
     * to 4 if the page has only 4 columns.
     */
    public int[] computeSpanForItem(int width, int height) {
        final float cell_w = LConfig.systemCellWidth;
        final int column = LConfig.LauncherPage.column;
        final int row = LConfig.LauncherPage.row;
        int spanX = (int) Math.ceil(width / cell_w);
        int spanY = (int) Math.ceil(height / cell_w);
        
        if (spanX > column) 
            spanX = column;
        if (spanY > row) 
            spanY = row;
        return new int[]{spanX, spanY};
    }

    /**
     * A long press starts drag-and-drop with this item's info unless the home screen is locked, in
     * which case a warning toast appears. It returns true either way, so the press is consumed.
     */
    private void setEventListener() {
        itemLayout.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                if(!LConfig.isHomeScreenLock){
                    dndHint.emit(mInfo);
                }else{
                    Toast.makeText(mContext,mContext.getResources().getString(R.string.long_press_disable_warning), Toast.LENGTH_SHORT).show();
                }
                return true;
            }
        });        

        itemLayout.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the touch-down point is recorded; returning false lets the long-click
                // listener still fire.
                switch(event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mMotionDownX = event.getRawX();
                        mMotionDownY = event.getRawY();
                        break;
                }

                return false;
            }
        });

    }

    /**
     * Vibrates only when no drag is already running and the payload is this item's own info. Hides
     * the frame and text while the drag view, placed at the touch-down point, stands in for the
     * item, then attaches this item as an observer so the drop reaches onDragViewDrop.
     */
    @Override
    protected void onDndEntered(int scrollDir, int row, Object data) {
        if (!dragView.isDragging() 
                && (WidgetItemInfo)data == mInfo) {
            vibrator.vibrate(15);
        }
        image.setBackground(null);
        textLayout.setVisibility(View.INVISIBLE);
        dragView.show(this,data,(int)mMotionDownX,(int)mMotionDownY,ConstVal.DragActionType.DRAG_ACTION_MOVE);

        dragView.setWidgetItem(this);
        connectDragViewDropSignal();
    }

    @Override
    protected void onDndExited(int scrollDir, int row, Object data) {

        // When the drop type is REMOVE the item is left hidden; when there is no drag view the
        // look is restored.
        if (dragView==null?true:(dragView.getDragViewDropType() != ConstVal.DragViewDropType.REMOVE)) {
            Drawable drawable = this.getResources().getDrawable(R.drawable.widget_container_holo);
            image.setBackground(drawable);
            textLayout.setVisibility(View.VISIBLE);
            this.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Linear search over the installed providers that takes the first match on both package and
     * class name; if none matches, mProviderInfo keeps its previous value.
     */
    private void createAppWidgetProviderInfo(){
        List<AppWidgetProviderInfo> list = AppWidgetManager.getInstance(mContext).getInstalledProviders();
        for (AppWidgetProviderInfo info : list) {  
            if(info.provider.getPackageName().equals(mInfo.getData().packageName)
                    && info.provider.getClassName().equals(mInfo.getData().activityName)){
                mProviderInfo = info;  
                break;
            }
        }
    }
    /**
     * info must be a WidgetItemInfo or the cast fails. The provider is resolved first so the
     * stored spans reflect its minimum size before the views are built.
     */
    @Override
    public void setInfo(AppItemInfo info) {
        mInfo = (WidgetItemInfo) info;
        createAppWidgetProviderInfo();

        if (mProviderInfo != null) {
            int dimension[] = getSpanForWidget(mContext, mProviderInfo.provider,
                    mProviderInfo.minWidth, mProviderInfo.minHeight);
            mInfo.getData().spanX = dimension[0];
            mInfo.getData().spanY = dimension[1];
        } 
        initView();
        
    }

    @Override
    public AppItemInfo getInfo() {
        return mInfo;
    } 

    @Override
    public void connectDragViewPostitionChangedSiganl() {

    }

    @Override
    public void connectDragViewDropSignal() {
        dragView.attach(this);
    }

    @Override
    public void disconnectDragViewPostitionChangedSiganl() {
        dragView.detach(this);
    }

    @Override
    public void disconnectDragViewDropSignal() {
        dragView.detach(this);
    }

    /**
     * Returns a copy of the image's drawing cache, or null when no cache could be built; the cache
     * is released after copying.
     */
    @Override
    public Bitmap getViewBitmap() {
        View v = image;
        v.setDrawingCacheEnabled(true);
        Bitmap cacheBitmap = v.getDrawingCache();
        if (cacheBitmap == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(cacheBitmap);
        cacheBitmap.recycle();
        v.destroyDrawingCache();
        v.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Only a completed drop emits staticHint, with a null payload.
     */
    @Override
    public void dragViewDrop(boolean is) {
        if (is) {
            staticHint.emit(null);

        }
    }

    /**
     * Forces the single child layout to exactly fill this view's bounds.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;

        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childheightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        itemLayout.measure(childWidthMeasureSpec, childheightMeasureSpec);
        itemLayout.layout(0, 0, r - l, b - t);
    }

    @Override
    public void onDragViewDrop(boolean isCompleted) {
        dragViewDrop(isCompleted);
    }

    @Override
    public void onDragViewPositionChanged(int x, int y) {
    }

    @Override
    public void onLoaded() {
        connectStateSignal();
    }

    @Override
    public void onPreferenceChanged(PreferencesManager.PreferenceChangedType type) {
        switch (type) {
            case WidgetLabelVisibilityInDrawerChanged:
                hideWidgetLabel();
                break;
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the name's space in the row, so the dimensions stay at the
     * right edge.
     */
    private void hideWidgetLabel() {
        boolean isHidden = sp.getBoolean("hideWidgetLabelInDrawerPref", false);
        if (isHidden) {
            name.setVisibility(View.INVISIBLE);
        } else {
            name.setVisibility(View.VISIBLE);
        }
    }
}
