/*
 * One entry in a widget picker, built from an AppWidgetProviderInfo. setItemInfo turns the
 * provider's minimum size into home-screen cell spans and wraps them in a WidgetItemInfo. initView
 * builds the preview image and a label/dimension row, and it must run before getWidgetPreview's
 * result is applied or applyFromAppWidgetProviderInfo is called, since those use the views it
 * creates. A long press emits the item info, and the raw touch-down position recorded by the touch
 * listener is where onDndEntered starts a copy drag. That drag switches the launcher to
 * home-screen mode and listens for the drop.
 */
package com.drarevan.launcher.widgetList;

import android.app.ActivityManager;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DragView;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.Launcher;
import com.drarevan.launcher.R;
import com.drarevan.launcher.ViewComponentsFactory;
import com.drarevan.launcher.basecomponent.AppItem;
import com.drarevan.launcher.basecomponent.AppItemInfo;
import com.drarevan.launcher.basecomponent.CellLayout;
import com.drarevan.launcher.basecomponent.Layout;

public class WidgetItem extends AppItem {
	
	private static String TAG = "WidgetItem"; 
	private Context mContext;
	
	/**
	 * Edge length in pixels of the app icon drawn on a placeholder preview; getWidgetPreview
	 * lowers it to 48 for a 1x1 widget, and the new value stays for any later call on this item.
	 */
	private int mAppIconSize = 64;

	/**
	 * Density passed to getDrawableForDensity so icons load at the launcher's large-icon density.
	 */
	private int mIconDpi;
	private String mDimensionsFormatString;

	/**
	 * Home-screen item data for this widget, created by setItemInfo and returned by getInfo and
	 * with the long-press signal.
	 */
	private WidgetItemInfo mItemDate;
	
	private LinearLayout itemLayout = null;
	private ImageView image = null;
	private LinearLayout textLayout = null;
	private TextView name = null;
	private TextView dims = null;

	private WidgetPage mContainer;

	public WidgetItem(Context context, AttributeSet attrs) {
		// The attrs argument is not forwarded; the superclass always gets null.
		super(context, null);
		
		mContext = context;
		
		final ActivityManager am =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mIconDpi = am.getLauncherLargeIconDensity();
		mDimensionsFormatString = "%1$d x %2$d";
	}

	public WidgetItem(Context context) {
		this(context, null);
	}

	public void setContainer(WidgetPage containter) {
		mContainer = containter;
	}
	
	private AppWidgetProviderInfo mInfo;
	public void setItemInfo(AppWidgetProviderInfo info) {
		mInfo = info;
		
		ItemData data=new ItemData();
		
		// Spans come from the provider's minimum size plus its default padding, so they match what
		// the home screen would allocate.
		int spans[] = getSpanForWidget(mContext, info.provider, info.minWidth, info.minHeight);
		
		data.packageName = info.provider.getPackageName();
		data.activityName = info.provider.getClassName();
		// Position, widget id and folder are placeholders here; only the package, class, spans and
		// type describe the picked widget.
		data.cellX=0; 
		data.cellY=0;
		data.spanX=spans[0];
		data.spanY=spans[1];
		data.appWidgetId=0;
		data.folderId= -1;
		data.preInstalled=0;
		data.owner=null;
		data.type = ConstVal.ItemType.WIDGET;
		
		mItemDate = new WidgetItemInfo(mContext, data);
	}
	
	public AppWidgetProviderInfo getItemInfo() {
		return mInfo;
	}
	
	public void setInfo(AppItemInfo info) {
		
	}

	public AppItemInfo getInfo() {
		return mItemDate;
	}

	/**
	 * Builds a vertical layout: the preview image takes the remaining height (weight 1), and under
	 * it a row holds the label, which stretches, and the span text, which keeps its natural width.
	 */
	public void initView() {
		
		image = new ImageView(mContext);
        LinearLayout.LayoutParams lpImage = new LinearLayout.LayoutParams(
        										LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lpImage.weight = 1.0F;
        lpImage.leftMargin = LConfig.WidgetApp.leftMargin;
        lpImage.rightMargin = LConfig.WidgetApp.rightMargin;
        lpImage.topMargin = LConfig.WidgetApp.topMargin;
        image.setLayoutParams(lpImage);
        Drawable drawable = getResources().getDrawable(R.drawable.widget_container_holo);
        image.setBackgroundDrawable(drawable);
        
        textLayout = new LinearLayout(mContext);
        textLayout.setLayoutParams(new LinearLayout.LayoutParams(
        				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        
        name = new TextView(mContext);
        name.setTextColor(0xffffffff);
        LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(
													LayoutParams.WRAP_CONTENT, 
													LayoutParams.WRAP_CONTENT);
        lpName.weight = 1.0F;
        lpName.leftMargin = LConfig.WidgetApp.leftMargin;
        name.setLayoutParams(lpName);
        
        dims = new TextView(mContext);
        LinearLayout.LayoutParams lpDims = new LinearLayout.LayoutParams(
													LayoutParams.WRAP_CONTENT, 
													LayoutParams.WRAP_CONTENT);
        lpDims.weight = 0.0F;
        lpDims.rightMargin = LConfig.WidgetApp.rightMargin; 
        dims.setLayoutParams(lpDims);
        
        itemLayout = new LinearLayout(mContext);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.addView(image);
        textLayout.addView(name);
        textLayout.addView(dims);
        itemLayout.addView(textLayout);
        
        // The listeners below are attached to itemLayout, so this view must exist before
        // setEventListener runs.
        addView(itemLayout);
		
		setUp();
		setEventListener();
	}
	
	private void setUp() {
		dragView = (DragView) ViewComponentsFactory.CreateDragViewFactory(getContext());
	}
	
	/**
	 * A negative maxWidth leaves the image width unbounded. The dimension text shows spans clamped
	 * to the configured page size, so a provider asking for 6 spans on a 4-wide page shows 4.
	 */
	public void applyFromAppWidgetProviderInfo(AppWidgetProviderInfo info, int maxWidth) {
		if(maxWidth > -1) {
			image.setMaxWidth(maxWidth);
		}
		image.setContentDescription(info.label);
		
		name.setText(info.label);
		if(dims != null) {
			int[] spanXY = getSpanForWidget(mContext, info);
            int hSpan = Math.min(spanXY[0], LConfig.LauncherPage.row);
            int vSpan = Math.min(spanXY[1], LConfig.LauncherPage.column);
            dims.setText(String.format(mDimensionsFormatString, hSpan, vSpan));
		}
	}
	
	private final Rect mOriginalImagePadding = new Rect();
	
	/**
	 * Available preview area: image width minus left and right padding, and image height minus
	 * only the top padding.
	 */
	public int[] getPreviewSize() {
		int[] maxSize = new int[2];
		
		maxSize[0] = image.getWidth() - mOriginalImagePadding.left - mOriginalImagePadding.right;
		maxSize[1] = image.getHeight() - mOriginalImagePadding.top; 
		
		return maxSize;
	}
	
	public void applyPreview(FastBitmapDrawable preview) {
		if(preview != null) {
			image.setImageDrawable(preview);
		}
	}
	
	/**
	 * Returns the provider's own preview drawable drawn to a bitmap, or, when there is none, a
	 * placeholder made of one preview tile per cell with the app icon centred in the first tile.
	 * Either way the bitmap is then scaled down only to fit maxWidth; the height is not checked
	 * against maxHeight.
	 */
	public Bitmap getWidgetPreview(ComponentName provider, int previewImage,
            int iconId, int cellHSpan, int cellVSpan, int maxWidth,
            int maxHeight) {
		Bitmap preview;

		// Load the preview image if possible
        String packageName = provider.getPackageName();
        // A negative maxWidth means no width limit.
        if (maxWidth < 0) maxWidth = Integer.MAX_VALUE;
        Drawable drawable = null;
        if (previewImage != 0) {
            drawable = mContext.getPackageManager().
            			getDrawable(packageName, previewImage, null);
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
            // Spans below 1 are treated as 1, so the placeholder is never an empty bitmap.
            if (cellHSpan < 1) cellHSpan = 1;
            if (cellVSpan < 1) cellVSpan = 1;
            BitmapDrawable previewDrawable = (BitmapDrawable) mContext.getResources()
                    .getDrawable(R.drawable.widget_preview_tile);
            int previewDrawableWidth = previewDrawable.getIntrinsicWidth();
            int previewDrawableHeight = previewDrawable.getIntrinsicHeight();
            // Example: a 100x100 tile with spans 2x1 gives a 200x100 placeholder.
            bitmapWidth = previewDrawableWidth * cellHSpan;
            bitmapHeight = previewDrawableHeight * cellVSpan;
            defaultPreview = Bitmap.createBitmap(
            					bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas();

            // For a 1x1 widget the tile is not drawn, so the placeholder stays transparent apart
            // from the icon, which is drawn at 48 px instead of 64.
            if (cellHSpan == 1 && cellVSpan == 1) {
                
                mAppIconSize = 48;
            } else {
                c.setBitmap(defaultPreview);
                previewDrawable.setBounds(0, 0, bitmapWidth, bitmapHeight);
                previewDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                previewDrawable.draw(c);
                c.setBitmap(null);
            }

            // The icon keeps a quarter of its size as margin on each side and shrinks only if the
            // smaller bitmap side cannot hold that. Example: 64 px icon, 100 px side, 100/(64+32)
            // is above 1, so the scale stays 1.
            int minOffset = (int) (mAppIconSize * 0.25);
            int smallestSide = Math.min(bitmapWidth, bitmapHeight);
            float iconScale = Math.min((float) smallestSide
                    / (mAppIconSize + 2 * minOffset), 1f);

            try {
                Drawable icon = null;
                // The offsets centre the icon in the first tile, not in the whole bitmap: with a
                // 100 px tile and a 64 px icon both are 18.
                int hoffset = (int) ((previewDrawableWidth - mAppIconSize * iconScale) / 2);
                int yoffset = (int) ((previewDrawableHeight - mAppIconSize * iconScale) / 2);
                if (iconId > 0)
                    icon = getFullResIcon(packageName, iconId);
                if (icon != null) {
                    renderDrawableToBitmap(icon, defaultPreview, hoffset, yoffset,
                            (int) (mAppIconSize * iconScale), (int) (mAppIconSize * iconScale));
                }
            } catch (Resources.NotFoundException e) {
            }
        }

        // Scale to fit width only - let the widget preview be clipped in the
        // vertical dimension
        float scale = 1f;
        // Example: width 600 with maxWidth 300 gives scale 0.5, and both sides are halved, so the
        // aspect ratio is kept.
        if (bitmapWidth > maxWidth) {
            scale = maxWidth / (float) bitmapWidth;
        }
        if (scale != 1f) {
            bitmapWidth = (int) (scale * bitmapWidth);
            bitmapHeight = (int) (scale * bitmapHeight);
        }

        preview = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

        // draw the scaled preview into the final bitmap
        if (widgetPreviewExists) {
            renderDrawableToBitmap(drawable, preview, 0, 0, bitmapWidth, bitmapHeight);
        } else {
            Canvas c = new Canvas();
            Rect src = new Rect();
            Rect dest = new Rect();
            c.setBitmap(preview);

            src.set(0, 0, defaultPreview.getWidth(), defaultPreview.getHeight());
            dest.set(0, 0, preview.getWidth(), preview.getHeight());
            Paint p = new Paint();
            p.setFilterBitmap(true);

            // The placeholder is drawn stretched into the final bitmap with bitmap filtering,
            // which smooths the scaled copy.
            c.drawBitmap(defaultPreview, src, dest, p);
            c.setBitmap(null);
        }

        return preview;
	}

    private void renderDrawableToBitmap(Drawable d, Bitmap bitmap, int x, int y, int w, int h) {
        renderDrawableToBitmap(d, bitmap, x, y, w, h, 1f);
    }

    /**
     * Draws d into the given rectangle of the bitmap. The drawable's bounds are saved and put back
     * afterwards, so a drawable shared with other views keeps its original position. A null bitmap
     * draws nothing.
     */
    private void renderDrawableToBitmap(
            Drawable d, Bitmap bitmap, int x, int y, int w, int h, float scale) {
        if (bitmap != null) {
            Canvas c = new Canvas(bitmap);
            c.scale(scale, scale);
            Rect oldBounds = d.copyBounds();
            d.setBounds(x, y, x + w, y + h);
            d.draw(c);
            d.setBounds(oldBounds); // Restore the bounds
            c.setBitmap(null);
        }
    }
    
    /**
     * Falls back to the system default app icon when the package cannot be resolved or resId is 0.
     */
    public Drawable getFullResIcon(String packageName, int resId) {
        Resources resources = null;
        try {
            PackageManager packageManager = mContext.getPackageManager();
            resources = packageManager.getResourcesForApplication(
                    packageName);
        } catch (PackageManager.NameNotFoundException e) {
            // Icon not found.
        }
        if (resources != null && resId != 0) {
            return getFullResIcon(resources, resId);
        }
        return getFullResDefaultActivityIcon();
    }
    
    /**
     * Loads the icon at mIconDpi; if the resource is missing or yields null, the system default
     * app icon is returned instead.
     */
    public Drawable getFullResIcon(Resources resources, int iconId) {
		Drawable d = null;
        try {
            d = resources.getDrawableForDensity(iconId, mIconDpi);
        } catch (Resources.NotFoundException e) {
        }
        if (d == null) {
            d = getFullResDefaultActivityIcon();
        }
        return d;
	}
    
    public Drawable getFullResDefaultActivityIcon() {
    	return getFullResIcon(Resources.getSystem(), 
            android.R.mipmap.sym_def_app_icon);
	}
    
	/**
	 * Spans from the provider's minimum size; getMinSpanForWidget does the same from the minimum
	 * resize size.
	 */
	int[] getSpanForWidget(Context context, AppWidgetProviderInfo info) {
		info.provider.toString().contains("com.tencent.mobileqq");
        	
        return getSpanForWidget(context, info.provider, info.minWidth, info.minHeight);
    }
    
    int[] getMinSpanForWidget(Context context, AppWidgetProviderInfo info) {
        return getSpanForWidget(context, info.provider, info.minResizeWidth,
                info.minResizeHeight);
    }
    
    /**
     * The default widget padding is added to the requested size before a home-screen CellLayout
     * turns pixels into cell counts. Example: a minWidth of 250 with 8 px left and right padding
     * asks for 266 px.
     */
    int[] getSpanForWidget(Context context, ComponentName component, int minWidth, int minHeight) {
        Rect padding = AppWidgetHostView.getDefaultPaddingForWidget(context, component, null);
        // We want to account for the extra amount of padding that we are adding to the widget
        // to ensure that it gets the full amount of space that it has requested

        int requiredWidth = minWidth + padding.left + padding.right;
        int requiredHeight = minHeight + padding.top + padding.bottom;
        
        Layout layout = ViewComponentsFactory
				.CreateLayoutFactory(this, ConstVal.LayoutType.HOMESCREEN);
        int[] spans = ((CellLayout) layout).computeSpanForItem(requiredWidth, requiredHeight);
        
        return spans;
	}
    
    /**
     * Raw screen coordinates of the last touch-down, used as the starting point of the drag.
     */
    private float mMotionDownX;
    private float mMotionDownY;
    
    private void setEventListener() {
    	itemLayout.setOnLongClickListener(new View.OnLongClickListener() {

			public boolean onLongClick(View v) {
				pressAndHold.emit(mItemDate);
				
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
    	
    	itemLayout.setOnTouchListener(new View.OnTouchListener() {
			
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					mMotionDownX = event.getRawX();
					mMotionDownY = event.getRawY();
					break;
				}
				// Returning false leaves the touch unconsumed, so the long-click listener still
				// receives the gesture.
				return false;
			}
		});
    }
    
    /**
     * Starts a copy drag from this item. It vibrates only when no drag is already running, hides
     * the frame and text so only the preview shows, and starts the drag at the recorded touch-down
     * point. It then switches the launcher to home-screen mode and subscribes to the drop signal.
     */
    @Override
	protected void onDndEntered(int enterType, int itemType, Object obj) {
		
    	if (!dragView.isDragging()) {
			vibrator.vibrate(vibratorInterval, 1);
        }
		image.setBackgroundDrawable(null);
		textLayout.setVisibility(View.INVISIBLE);
		dragView.show(this, obj, (int)mMotionDownX, (int)mMotionDownY, ConstVal.DragActionType.DRAG_ACTION_COPY);
		((Launcher)mContext).switchOperationMode(ConstVal.OperatingModeType.HOMESCREEN);
		connectDragViewDropSignal();

	}
    
    /**
     * If the drag view asked for deletion, only that flag is cleared. Otherwise the frame, text
     * row and item are shown again, undoing the hiding done in onDndEntered.
     */
    @Override
	protected void onDndExited(int orientation, int itemType, Object obj) {
		if(dragView != null && dragView.getRequestToDelete()) {
			dragView.setRequestToDelete(false);
		} else {
			Drawable drawable = getResources().getDrawable(R.drawable.widget_container_holo);
			image.setBackgroundDrawable(drawable);
			textLayout.setVisibility(View.VISIBLE);
			
			setVisibility(View.VISIBLE);
		}
	}
    
    @Override
    public void connectDragViewPostitionChangedSiganl() {
    	
    }
    
    @Override
    public void connectDragViewDropSignal() {
    	// The receiver method is given by its name as a string, so renaming dragViewDrop breaks
    	// this connection.
    	dragView.dropSignal.connect(this, "dragViewDrop");
    }
    
    @Override
    public void disconnectDragViewPostitionChangedSiganl() {
    	dragView.positionChangedSignal.disconnectReceiver(this);
    }
    
    @Override
    public void disconnectDragViewDropSignal() {
    	dragView.dropSignal.disconnectReceiver(this);
    }
    
    /**
     * Copies the image's drawing cache into a new bitmap before recycling the cache, so the
     * returned bitmap remains valid. It returns null when no cache could be produced.
     */
    @Override
    public Bitmap getViewBitmap() {
		Bitmap bitmap = null;
		
		View v = image;
		v.setDrawingCacheEnabled(true);
		Bitmap cacheBitmap = v.getDrawingCache();
		if (cacheBitmap == null) {      
			return null;
		}
			
		bitmap = Bitmap.createBitmap(cacheBitmap);
		cacheBitmap.recycle();
		v.destroyDrawingCache();
		v.setDrawingCacheEnabled(false);
		return bitmap;
	}
    
    /**
     * Emits the static hint only when the drag ended outside every page.
     */
    public void dragViewDrop(boolean outsideAllPage) {		
    	if(outsideAllPage) {
    			staticHint.emit(null);
    	}
	}

    /**
     * Gives the single child exactly this view's size and places it at the origin.
     */
    @Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	 int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY);
         int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY);
         itemLayout.measure(childWidthMeasureSpec, childHeightMeasureSpec);

         itemLayout.layout(0, 0, r - l , b - t);
	}
}
