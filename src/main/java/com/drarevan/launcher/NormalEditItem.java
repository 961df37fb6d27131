/*
 * A menu cell laid out vertically: an icon box of LConfig.ScreenEditMode.menuIconWidth above a
 * single-line caption, with the cell a quarter of the screen wide. A pressed-state image sits over
 * the icon and is shown only while a touch is down.
 */
package com.drarevan.launcher;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class NormalEditItem extends LinearLayout {

    private Context mContext;
    private TextView title;
    private ImageView icon;
    private ImageView topImage;
    private ViewGroup iconContainer;

    public NormalEditItem(Context context) {
        super(context);
        DisplayMetrics dm = new DisplayMetrics();
        ((LauncherApplication) context).getLauncher().getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each item takes a quarter of the display width and fills the parent height; on a 1080 px
        // wide screen each item is 270 px wide.
        int screenWight = dm.widthPixels;
        int iconW = LConfig.ScreenEditMode.menuIconWidth;
        LayoutParams linearP = new LayoutParams(screenWight/4,LayoutParams.MATCH_PARENT);
        setGravity(Gravity.CENTER);
        setLayoutParams(linearP);
        setOrientation(LinearLayout.VERTICAL);
        mContext = context;
        icon = new ImageView(mContext);
        title = new TextView(mContext);
        topImage = new ImageView(mContext);
        iconContainer = new FrameLayout(mContext);
        LayoutParams iconP = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        // The icon box is a square of menuIconWidth per side whatever the drawable's size, and
        // both icon and overlay fill it.
        iconP.width = iconW;
        iconP.height = iconW;
        iconContainer.setLayoutParams(iconP);
        icon.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        topImage.setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        topImage.setImageResource(R.drawable.screen_edit_button_pressed);
        // The overlay starts hidden and is added after the icon, so it draws on top of the icon
        // when shown.
        topImage.setVisibility(View.INVISIBLE);
        

        title.setGravity(Gravity.CENTER_HORIZONTAL);
        title.setTextSize(10);
        title.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        title.setSingleLine();
        title.setTextColor(Color.argb(255, 224, 224, 224));
        title.setShadowLayer(1, 0.5f, 0.5f, Color.BLACK);

        iconContainer.addView(icon);
        iconContainer.addView(topImage);
        addView(iconContainer);
        addView(title);
        setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Shows the overlay on ACTION_DOWN and hides it on ACTION_UP and on every other
                // action except ACTION_MOVE, which leaves it as is; so a cancelled gesture also
                // hides it.
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    topImage.setVisibility(View.VISIBLE);
                    break;
                case MotionEvent.ACTION_MOVE:
                    break;
                case MotionEvent.ACTION_UP:
                default:
                    topImage.setVisibility(View.INVISIBLE);
                }
                // Returning false leaves the event unconsumed, so the view's own touch and click
                // handling still runs.
                return false;
            }

        });
    }

    /**
     * textId must be a string resource id, since it is passed to getString.
     */
    public void setInfo(final Drawable d,final int textId) {
        if (icon != null) {
            icon.setImageDrawable(d);
            title.setText(mContext.getResources().getString(textId));
        }
    }
}
