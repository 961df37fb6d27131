/*
 * Builds one wallpaper cell for the screen edit menu: a vertical LinearLayout, a fifth of the
 * screen wide, holding a frame with a thumbnail and a check mark. setInfo binds either a bundled
 * wallpaper by index or a plain drawable. A bundled wallpaper, on click, is applied, reported to
 * the owning ScreenEditMenu and its index saved in the "Settings" preferences. A plain drawable
 * instead opens the system wallpaper chooser. Clicks act only while the window mode is HOME_EDIT,
 * and updateChoiceState lets the menu show or hide the check mark.
 */
package com.drarevan.launcher;

import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.IOException;

class WallpaperEditItem extends LinearLayout {
    final SharedPreferences settingsSP;
    final SharedPreferences.Editor editor;
    private int resId;

    private ImageView topImage;
    private ImageView choiceSign;
    private ImageView icon;
    private Context mContext;
    private ScreenEditMenu mContainer;

    public WallpaperEditItem(Context context, ScreenEditMenu container) {
        super(context);

        // The context must be the LauncherApplication, since its launcher's display metrics size
        // the item; on a 1080 px wide screen each item is 216 px wide.
        DisplayMetrics dm = new DisplayMetrics();
        ((LauncherApplication) context).getLauncher().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int mScreenWidth = dm.widthPixels;

        // Frame height is 80% of the menu icon width, so 100 becomes 80. The check mark below is a
        // third of that, 26 px after integer division.
        int mIconW = (int) (LConfig.ScreenEditMode.menuIconWidth * 0.8);

        LayoutParams linearP = new LinearLayout.LayoutParams(mScreenWidth / 5, LayoutParams.MATCH_PARENT);

        setGravity(Gravity.CENTER);
        setLayoutParams(linearP);
        setOrientation(LinearLayout.VERTICAL);

        mContext = context;
        mContainer = container;

        icon = new ImageView(mContext);

        choiceSign = new ImageView(mContext);
        choiceSign.setImageResource(R.drawable.btn_check_on);

        topImage = new ImageView(mContext);

        FrameLayout viewContainer = new FrameLayout(mContext);
        FrameLayout.LayoutParams containerLP = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mIconW);
        viewContainer.setLayoutParams(containerLP);

        LinearLayout.LayoutParams iconLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        icon.setLayoutParams(iconLP);
        iconLP.gravity = Gravity.CENTER;

        FrameLayout.LayoutParams topImageParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        topImage.setLayoutParams(topImageParams);
        topImage.setImageResource(R.drawable.screen_edit_button_pressed);
        topImage.setVisibility(View.INVISIBLE);

        LinearLayout.LayoutParams choiceSignLP = new LinearLayout.LayoutParams(mIconW / 3, mIconW / 3);
        choiceSign.setLayoutParams(choiceSignLP);

        // The check mark is added after the icon so the frame draws it on top; it stays hidden
        // until a choice is made.
        viewContainer.addView(icon);

        viewContainer.addView(choiceSign);

        addView(viewContainer);
        choiceSign.setVisibility(View.INVISIBLE);

        // Mode 0 is private; one editor is created here and reused for every save.
        settingsSP = mContext.getSharedPreferences("Settings", 0);
        editor = settingsSP.edit();
    }

    /**
     * When isLocal is true, resIndexId is an index into the bundled wallpaper arrays; otherwise it
     * is used directly as a drawable resource id.
     */
    public void setInfo(final int resIndexId, final boolean isLocal) {
        if (isLocal) {
            // An out-of-range index returns before any listener is set, leaving the item with no
            // click or touch handling.
            if (resIndexId < 0 || resIndexId > DrarevanWallpaperChooser.WP_THUMBNAIL_IDS.length - 1) {
                return;
            }
            try {
                // Thumbnail and full wallpaper come from the same index of two parallel arrays; if
                // the lookup throws, the error is printed and resId is not updated.
                Drawable iconDrawable = getResources().getDrawable(
                        DrarevanWallpaperChooser.WP_THUMBNAIL_IDS[resIndexId]);

                icon.setImageDrawable(iconDrawable);
                resId = DrarevanWallpaperChooser.WP_IDS[resIndexId];
            } catch (Exception e) {
                e.printStackTrace();
            }
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.HOME_EDIT) {
                        final Resources resource = getResources();
                        // The dialog is indeterminate and cannot be cancelled. On success it is
                        // handed to the container; it is dismissed here only when setting the
                        // wallpaper fails.
                        final ProgressDialog progressDialog = ProgressDialog.show(
                                ((LauncherApplication) mContext).getLauncher(),
                                resource.getString(R.string.applying_wallpaper_title),
                                resource.getString(R.string.applying_wallpaper_message), true, false);

                        choiceSign.setVisibility(View.VISIBLE);

                        // The 500 ms delay lets the dialog and check mark be drawn before
                        // setResource runs on the UI thread.
                        mContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    WallpaperManager.getInstance(mContext).setResource(resId);
                                    mContainer.setProgressDialog(progressDialog);

                                    mContainer.wallPaperChoicedUpdate(resIndexId);

                                    // The index is saved only after the wallpaper is set, so a
                                    // failed apply leaves the stored index unchanged.
                                    editor.putInt("wallpaperindex", resIndexId);
                                    editor.commit();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    progressDialog.dismiss();
                                    choiceSign.setVisibility(View.INVISIBLE);
                                }
                            }
                        }, 500);
                    }
                }
            });
        } else {
            icon.setImageDrawable(getResources().getDrawable(resIndexId));
            icon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The launch is skipped while getIsIntentSelf reports true; onIntentSelf is
                    // called right after the chooser starts.
                    if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowSwitcher.WindowModeType.HOME_EDIT
                            && !((LauncherApplication) mContext).getLauncher().getIsIntentSelf()) {
                        Intent pickWallpaper = new Intent(Intent.ACTION_SET_WALLPAPER);
                        Intent chooser = Intent.createChooser(pickWallpaper, mContext.getResources().getString(
                                R.string.choose_wallpaper));
                        ((LauncherApplication) mContext).getLauncher().enhancedStartActivity(chooser);
                        ((LauncherApplication) mContext).getLauncher().onIntentSelf();
                    }

                }
            });
        }
        // Only non-local items swap images: pressed art on ACTION_DOWN, and normal art on any
        // action other than ACTION_MOVE, such as up or cancel. Returning false lets the click
        // listener still fire.
        icon.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isLocal) {
                            icon.setImageDrawable(getResources().getDrawable(R.drawable.default_add_more_pressed));
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    default:
                        if (!isLocal) {
                            icon.setImageDrawable(getResources().getDrawable(R.drawable.default_add_more));
                        }
                }
                return false;
            }
        });
    }

    /**
     * Lets the menu mark this item as chosen, or clear the mark when another wallpaper is picked.
     */
    public void updateChoiceState(boolean isChoiced) {
        if (isChoiced) {
            choiceSign.setVisibility(View.VISIBLE);
        } else {
            choiceSign.setVisibility(View.INVISIBLE);
        }
    }
}
