/*
 * Renders one launcher item (icon, optional theme overlays, an optional badge or live
 * calendar/clock icon, and a label) and turns touches on it into launches, drags or mode changes.
 * setInfo builds the child views from the item info and wires listeners, and onLayout sizes them
 * from LConfig and the kind of container the button sits in. A long press emits dndHint, which
 * leads to onDndEntered/onDndExited, where the floating DragView is shown and the drop result is
 * acted on. A click checks the stored app-lock set before launching, and may defer the launch to
 * onUnlock after the pattern check.
 */
package com.drarevan.launcher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarevan.launcher.WindowSwitcher.WindowModeType;
import com.drarevan.launcher.lockpattern.LockPatternListener;
import com.drarevan.launcher.smartIcon.CalendarSmartIcon;
import com.drarevan.launcher.smartIcon.ClockSmartIcon;
import com.drarevan.launcher.smartIcon.NotificationController;
import com.drarevan.launcher.smartIcon.SmartIconsController;
import com.drarevan.launcher.theme.ThemeUtilities;
import com.drarevan.launcher.util.NetworkHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class LauncherButton extends AppItem implements DragView.DragViewObserver, PreferencesManager.OnPreferenceChangedListener, LockPatternListener {
    private String TAG = "LauncherButton";

    /**
     * Item data for this button; assigned only in setInfo, and most methods read it without a null
     * check, so setInfo must run first.
     */
    private LauncherButtonInfo mInfo;
    
    /**
     * Stacked children of the icon area, all laid out on the same square. The folder background
     * starts invisible and is shown only by changeEnterOrLeaveEffect; the back and top images are
     * theme overlays.
     */
    private ImageView mFolderBg;
    private ImageView mBackImage;
    private ImageView mTopImage;
    private ImageView mButtonIcon;
    private TextView mButtonText;
    
    /**
     * Full-size wrapper for the number badge, so the badge can be pinned to the top-right corner
     * with RelativeLayout rules. It is created only for NUMBER_NOTIFICATION items.
     */
    private RelativeLayout numSMContainer;
    private View mSmartIcon;
    private RelativeLayout.LayoutParams smartIconP;
    private ConstVal.SmartIconType smartIconType;
    
	/**
	 * Transparent view placed above every other child; it receives all click, long-click and touch
	 * events for the button.
	 */
	private View mEventReceivingArea;
    
    /**
     * Raw screen coordinates of the last press, from ACTION_DOWN or requestDND; onDndEntered uses
     * them to place the drag view.
     */
    private float mMotionDownX;
    private float mMotionDownY;
    
    private SmartIconsController mSmartIconsController;
    private SmartIconsController.UpdateControllerListener mSmartIconsControllerListener;
    
    private NotificationController mNotificationController;
    private NotificationController.UpdateNotificationListener mNotificationListener;
    /**
     * Last badge text pushed by the notification controller; null means there is nothing to show,
     * so showSmartIcon keeps the badge hidden.
     */
    private String mNotificationNum = null;
    /**
     * Label line count applied at the last setup or layout. onLayout compares it with LConfig to
     * reapply single-line mode only when the setting has changed.
     */
    private int mTextLineNumber = -1;
    /**
     * Cleared by changeTheme when a theme-specific icon replaces the app bitmap; while false, the
     * refreshIcon callback skips re-theming so that icon is kept.
     */
    private boolean isRefreshIcon = true;
    /**
     * The same "Settings" preferences that later reads fetch again by name; this copy is used for
     * lock, drawer-label and click checks.
     */
    private SharedPreferences sp;

    public LauncherButton(Context context) {
        this(context, null);
    }

    public LauncherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        sp = context.getSharedPreferences("Settings", android.content.Context.MODE_PRIVATE);
        // Turns drawing back on for this view group, since ViewGroups skip onDraw by default.
        setWillNotDraw(false);
        mContext = context;
        setUp();
        
        // Lets children such as the badge draw outside this view's bounds.
        setClipChildren(false);
    }
    
    private void setUp() {
    	// Creates the helper objects and the listener callbacks only; no view is built here,
    	// because the views depend on the item info given later to setInfo.
    	dragView = (DragView) ViewComponentsFactory.createDragView(getContext());
        mSmartIconsController = ViewComponentsFactory.createSmartIconsController();
        // Starts or stops auto update on the live clock icon. The instanceof checks make this a
        // no-op for every other icon type.
        mSmartIconsControllerListener = new SmartIconsController.UpdateControllerListener() {
            @Override
            public void startUpdate() {
                if( mSmartIcon != null && mSmartIcon instanceof ClockSmartIcon) {
                    ((ClockSmartIcon)mSmartIcon).startAutoUpdate();
                }
            }
            @Override
            public void stopUpdate() {
                if( mSmartIcon != null && mSmartIcon instanceof ClockSmartIcon) {
                    ((ClockSmartIcon)mSmartIcon).stopAutoUpdate();
                }
            }            
        };
        
        mNotificationController = ViewComponentsFactory.createNotificationController(mContext);
        // Shows the badge with the new count text, or hides it when the count is null. The text is
        // set only when the smart icon is a TextView, which is the NUMBER_NOTIFICATION case.
        mNotificationListener = new NotificationController.UpdateNotificationListener() {
            @Override
            public void update(String num) {
                mNotificationNum = num;
                if (mSmartIcon != null) {
                    if (num == null) {
                        mSmartIcon.setVisibility(View.INVISIBLE);
                    }
                    if ((num != null) && mSmartIcon instanceof TextView) {
                        mSmartIcon.setVisibility(View.VISIBLE);
                        ((TextView)mSmartIcon).setText(num);
                    }
                }
            }            
        };        
    }
    
    @Override
    public void connectStateSignal() {
        super.connectStateSignal();
        if (smartIconType == ConstVal.SmartIconType.NUMBER_NOTIFICATION) {
            mNotificationController.addListener(mNotificationListener, mInfo);
        }
        if (mSmartIcon != null && mSmartIcon instanceof ClockSmartIcon) {
            mSmartIconsController.addListener(mSmartIconsControllerListener);            
        }
    }
    
    @Override
    public void disconnectStateSignal() {
        super.disconnectStateSignal();
        if (smartIconType == ConstVal.SmartIconType.NUMBER_NOTIFICATION) {
            mNotificationController.removeListener(mNotificationListener);
        }
        if (mSmartIcon != null && mSmartIcon instanceof ClockSmartIcon) {
            mSmartIconsController.removeListener(mSmartIconsControllerListener);
        }
    }
    
    @Override
    public void setInfo(AppItemInfo info) {
        // Builds the child views for this item and then subscribes to its icon refreshes.
        // Container-specific label rules in initView read mContainer, so they apply only if the
        // container is already set when this runs.
        mInfo = (LauncherButtonInfo) info;
        initView(mContext);
        connectInfoListener();
    }
    
    private void initView(Context context) {
      mFolderBg = new ImageView(context);
      mFolderBg.setVisibility(View.INVISIBLE);
      
      mBackImage = new ImageView(context);
      mButtonIcon = new ImageView(context);
      mButtonIcon.setScaleType(ImageView.ScaleType.FIT_XY);
      
      // The controller decides the icon type for this item. The type is fixed for the button's
      // lifetime and controls which views exist, what is drawn and which listeners connect.
      smartIconType = mNotificationController.isNeedSmartIcon(mInfo);
    
      switch (smartIconType) {
      case NUMBER_NOTIFICATION:
          numSMContainer = new RelativeLayout(context);
          
          mSmartIcon = new TextView(context);
          
          // Wraps both dimensions and pins the badge to the top-right corner of numSMContainer.
          // onLayout later adds a right margin so the badge sits at the icon's corner rather than
          // at the button's edge.
          smartIconP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
          smartIconP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
          smartIconP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
          mSmartIcon.setLayoutParams(smartIconP);

          numSMContainer.addView(mSmartIcon);

          ((TextView)mSmartIcon).setGravity(Gravity.CENTER);
          ((TextView)mSmartIcon).setTextSize(LConfig.LauncherButton.fontSize);
          ((TextView)mSmartIcon).setTextColor(0xFFFFFFFF);
          ((TextView)mSmartIcon).setShadowLayer(3, 1, 1, Color.BLACK);
          ((TextView)mSmartIcon).setBackgroundResource(R.drawable.smarticon_bg);
          break;
      case CALENDAR:
          mSmartIcon = new CalendarSmartIcon(context);
          break;
      case CLOCK:
          mSmartIcon = new ClockSmartIcon(context);
          break;
      default:
          break;
      }
      
      mEventReceivingArea = new View(context);
      mTopImage = new ImageView(context);
      
      mButtonText = new TextView(context);
      mButtonText.setPadding(5, 0, 5, 0);
      mButtonText.setGravity(Gravity.CENTER_HORIZONTAL);
      mButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, LConfig.LauncherButton.fontSize);
      mButtonText.setEllipsize(TextUtils.TruncateAt.END);
      // A setting of one line gives a single ellipsized line; any other value allows wrapping up
      // to the height set in onLayout.
      if (LConfig.LauncherButton.textLines == 1) {
          mButtonText.setSingleLine();
      } else {
          mButtonText.setSingleLine(false);
      }
      mTextLineNumber = LConfig.LauncherButton.textLines;
      mButtonText.setTextColor(0xFFFFFFFF);
      mButtonText.setShadowLayer(4, 0, 2, Color.BLACK);
      
      // The order of addView is the drawing order: folder background, theme back image, app icon,
      // badge or live icon, theme top image, label, then the touch area on top.
      addView(mFolderBg);
      addView(mBackImage);
      addView(mButtonIcon);
      
      switch (smartIconType) {
      case NUMBER_NOTIFICATION:
          addView(numSMContainer);
          break;
      case CALENDAR:
      case CLOCK:
          addView(mSmartIcon);
          break;
      default:
          break;
      }
      
      addView(mTopImage);
      addView(mButtonText);
      addView(mEventReceivingArea);
      // Keeps the invisible touch area above every sibling so it catches all input.
      mEventReceivingArea.bringToFront();
      
      
      // The allapp entry is drawn without theme overlays.
      if (mInfo.getData().packageName.equals("com.drarevan.allapp")) {
          mBackImage.setVisibility(View.GONE);
          mTopImage.setVisibility(View.GONE);
      }
      
      
      mButtonText.setText(mInfo.getData().title);
      // Labels are hidden in the dock. The later checks can turn them back on for pages, folders
      // and the drawer according to the user's preferences.
      if (mContainer instanceof Dock) {
          showButtonText(false);
      }
      if (LConfig.usePropertyAnimation) {
          createEditableAnimation();
      }
      setEventListener();
      // Registers for preference changes; onPreferenceChanged then updates the label or re-layouts
      // without rebuilding the views.
      PreferencesManager.getInstance().addPreferenceChangedListener(this);
      if (mContainer instanceof LauncherPage || mContainer instanceof FolderView) {
          showButtonText(checkIconLabelPrefValue());
      }
      if (mContainer instanceof AllAppPage) {
          boolean isHidden = sp.getBoolean("hideAppLabelInDrawerPref", false);
          showButtonText(!isHidden);
      }
    }
    
    public View getSmartIcon() {
        return mSmartIcon;
    }
    
    public void hideSmartIcon() {
        // Assumes a smart icon exists; callers in this class guard with the NUMBER_NOTIFICATION
        // type.
        mSmartIcon.setVisibility(View.INVISIBLE);
    }
    
    public void showSmartIcon() {
        // Shows the badge only when a count has been received, so a hidden empty badge stays
        // hidden after a drag or a layout pass.
        if (mNotificationNum != null) {
            mSmartIcon.setVisibility(View.VISIBLE);
        }
    }
    
    
    /**
     * Starts a drag from code rather than from a long press: it records the given point, emits the
     * drag hint and tells the drag view where the drag came from.
     */
    public void requestDND(float x, float y) {
        mMotionDownX = x;
        mMotionDownY = y;
        dndHint.emit(mInfo);
        dragView.setSoucePosition(mMotionDownX, mMotionDownY);
    }
    
    private void setEventListener() {
        // A long press starts a drag unless the item is the emptypage entry or the home screen is
        // in preview. When the home screen is locked, a toast is shown instead. After that, a
        // press in edit mode returns the home screen to normal mode.
        mEventReceivingArea.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
            	
                // The empty page placeholder cannot be dragged
                if (!mInfo.getData().packageName.equals("com.drarevan.emptypage") &&
                        WindowSwitcher.getInstance().getCurrentWindowMode() != WindowModeType.HOME_PREVIEW) {
                    if (!LConfig.isHomeScreenLock) {
                        dndHint.emit(mInfo);
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.long_press_disable_warning), 
                                Toast.LENGTH_SHORT).show();
                    }
                  
                }
                if(WindowSwitcher.getInstance().getCurrentWindowMode().equals(WindowModeType.HOME_EDIT)){
               	 //change operation mode
               	WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.HOME_NORMAL);
                }

                // Returns false so the long press is not reported as consumed.
                return false;
            }
            
        });
        
        mEventReceivingArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The allapp entry opens the drawer and the emptypage entry opens the add-app
                // flow; both act only when the inherited state is 1.
                if (mInfo.getData().packageName.equals("com.drarevan.allapp") ) {
                    if (getCurrentState() == 1) {
                        WindowSwitcher.getInstance().changeOperationModeTo(WindowModeType.DRAWER);
                    }
                } else if (mInfo.getData().packageName.equals("com.drarevan.emptypage") ) { 
                	if (getCurrentState() == 1) {
                        (((LauncherApplication) mContext).getLauncher()).getMainWindow().getAppDrawerWindow().intentToAddApp();
                    }
                } else {
                    // Clicks on ordinary apps do nothing while the home screen is being edited or
                    // previewed.
                    if (WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_EDIT || WindowSwitcher.getInstance().getCurrentWindowMode() == WindowModeType.HOME_PREVIEW) {
                        return; 
                    }
                    // Inside the drawer an app launches only in state 1; everywhere else it
                    // launches in any state but 2.
                    if ((getCurrentState() == 1 && mContainer instanceof AllAppPage) || 
                            (!(getCurrentState() == 2) && !(mContainer instanceof AllAppPage)) ) {
                        
                        String savedPattern = sp.getString("lockPatternPreference", "");
                        // The lock set holds "package,activity" strings, and the loop stops at the
                        // first entry that matches this item.
                        Set sets = sp.getStringSet("appsLockPreference", new HashSet<String>());
                        
                        boolean appLocked = false;
                        Iterator it = sets.iterator();
                        while(it.hasNext()) {  
                            String app = (String) it.next();
                            ItemData data  = getInfo().getData();
                            String name = data.packageName + "," + data.activityName;
                            // For items whose package name contains this substring, the name
                            // compared is rebuilt from the component their stored intent resolves
                            // to. If it does not resolve, the stored package and activity names
                            // are kept.
                            if (getInfo().getData().packageName.contains("drarevan")) {
                                ComponentName cName = data.intent.resolveActivity(mContext.getPackageManager());
                                if (cName != null) {
                                    String pkgName = cName.getPackageName();
                                    String activity = cName.getClassName();
                                    name = pkgName + "," + activity;
                                }
                            }
                            
                            if(app.equals(name)) {
                                appLocked = true;
                                break;
                            }
                        }
                        
                        // With no saved pattern, or when this app is not in the lock set, it
                        // launches at once. Otherwise this button becomes the lock listener and
                        // the pattern check runs; onUnlock then performs the launch.
                        if (savedPattern.equals("") || !appLocked) { 
                            launchGooglePlay();
                        } else {
                            ((LauncherApplication)mContext).getLauncher().setOnLockPatternListener(LauncherButton.this);
                            ((LauncherApplication)mContext).getLauncher().authorize(savedPattern);
                        }
                    }
                }
            }
        });
        

        // Dims the button while pressed and restores full alpha on any action other than down or
        // move (up, cancel and others). It records raw screen coordinates for a possible drag and
        // returns false so the click and long-click listeners still fire.
        mEventReceivingArea.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    setAlpha(0.7f);
                	
                    mMotionDownX = event.getRawX();
                    mMotionDownY = event.getRawY();
                    break;
                    
                case MotionEvent.ACTION_MOVE:
                    break;
                    
                default:
                    setAlpha(1.0f);
                    break; 
                }
                return false;
            }
            
        });
    }
    
    private void launchGooglePlay() {
        // Only the activity named here, and only while the network is connected, goes through the
        // shared counter. The counter cycles 1, 2, 0 modulo 3: for example on the 3rd, 6th and 9th
        // such launch Launcher.loadAds runs before launchApp, while the other launches just call
        // launchApp.
        if ("com.android.vending.AssetBrowserActivity".equals(getInfo().getData().activityName) && NetworkHelper.isNetworkConnected(mContext)) {
            LConfig.googlePlayCount++;
            if (LConfig.googlePlayCount % 3 == 1) {
                launchApp();
            } else if (LConfig.googlePlayCount % 3 == 2) {
                launchApp();
            } else if (LConfig.googlePlayCount % 3 == 0) {
                Launcher.loadAds();
                launchApp();
            }
        } else {
            launchApp();
        }
    }
    
    private void launchApp() {
        // Becomes true only after startActivity succeeds on either path; only then is the launch
        // counted and saved as recent.
        boolean isRunned = false;
        String appAnim;
        try {
              Launcher launcher = ((LauncherApplication)mContext).getLauncher();
              // Builds an explicit intent for the stored package and activity.
              // getLaunchIntentForPackage returns null when the package has no launch activity,
              // and setPackage on null then throws, which sends control to the fallback below.
              Intent startIntent = mContext.getPackageManager().getLaunchIntentForPackage(getInfo().getData().packageName);
              startIntent.setPackage(getInfo().getData().packageName);
              startIntent.setClassName(getInfo().getData().packageName, getInfo().getData().activityName);
              launcher.startActivity(startIntent);
              // The preference picks one of ten enter/exit transition pairs, defaulting to "ANIM4"
              // (zoom). An unknown value gets the platform fade.
              appAnim = mContext.getSharedPreferences("Settings", android.content.Context.MODE_PRIVATE).getString("appAnimationPreference", "ANIM4");
              if (appAnim.equals("ANIM1")) {
                  launcher.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
              } else if (appAnim.equals("ANIM2")) {
                  launcher.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
              } else if (appAnim.equals("ANIM3")) {
                  launcher.overridePendingTransition(R.anim.dync_in_from_right, R.anim.dync_out_to_left);
              } else if (appAnim.equals("ANIM4")) {
                  launcher.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
              } else if (appAnim.equals("ANIM5")) {
                  launcher.overridePendingTransition(R.anim.windmill_in, R.anim.windmill_out);
              }else if (appAnim.equals("ANIM6")) {
                  launcher.overridePendingTransition(R.anim.cross_fade_in, R.anim.cross_fade_out);
              }else if (appAnim.equals("ANIM7")) {
                  launcher.overridePendingTransition(R.anim.in_and_out_in, R.anim.in_and_out_out);
              }else if (appAnim.equals("ANIM8")) {
                  launcher.overridePendingTransition(R.anim.card_stack_in, R.anim.card_stack_out);
              }else if (appAnim.equals("ANIM9")) {
                  launcher.overridePendingTransition(R.anim.bayan_in, R.anim.bayan_out);
              }else if (appAnim.equals("ANIM10")) {
                  launcher.overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
              } else {
                  launcher.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
              }
              isRunned = true;
          } catch(Exception e){
              try {
                  // Fallback launch with the intent stored in the item. NEW_TASK is added so it
                  // starts in its own task, and any failure here, including a null stored intent,
                  // ends in the error toast.
                  Intent boundIntent = getInfo().getData().intent;
                  boundIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  
                  // pass the on-screen bounds of the icon along with the launch intent
                  int[] pos = new int[2];  
                  View v = mEventReceivingArea;
                  v.getLocationOnScreen(pos);  
                  // Source bounds are the touch area's screen rectangle: for example a top-left of
                  // (40, 300) with size 60x90 gives Rect(40, 300, 100, 390).
                  boundIntent.setSourceBounds(new Rect(pos[0], pos[1],  
                                      pos[0] + v.getWidth(), pos[1] + v.getHeight())); 
                  
                  Launcher launcher = ((LauncherApplication)mContext).getLauncher();
                  launcher.startActivity(boundIntent);                          
                  // Same transition choice as the first launch path, read again from preferences.
                  appAnim = mContext.getSharedPreferences("Settings", android.content.Context.MODE_PRIVATE).getString("appAnimationPreference", "ANIM4");
                  if (appAnim.equals("ANIM1")) {
                      launcher.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                  } else if (appAnim.equals("ANIM2")) {
                      launcher.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                  } else if (appAnim.equals("ANIM3")) {
                      launcher.overridePendingTransition(R.anim.dync_in_from_right, R.anim.dync_out_to_left);
                  } else if (appAnim.equals("ANIM4")) {
                      launcher.overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
                  } else if (appAnim.equals("ANIM5")) {
                      launcher.overridePendingTransition(R.anim.windmill_in, R.anim.windmill_out);
                  }else if (appAnim.equals("ANIM6")) {
                      launcher.overridePendingTransition(R.anim.cross_fade_in, R.anim.cross_fade_out);
                  }else if (appAnim.equals("ANIM7")) {
                      launcher.overridePendingTransition(R.anim.in_and_out_in, R.anim.in_and_out_out);
                  }else if (appAnim.equals("ANIM8")) {
                      launcher.overridePendingTransition(R.anim.card_stack_in, R.anim.card_stack_out);
                  }else if (appAnim.equals("ANIM9")) {
                      launcher.overridePendingTransition(R.anim.bayan_in, R.anim.bayan_out);
                  }else if (appAnim.equals("ANIM10")) {
                      launcher.overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
                  } else {
                      launcher.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                  }
                  isRunned = true;
              }
              catch (Exception ex) {
                  Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.app_launcher_error), Toast.LENGTH_LONG);
                  toast.setGravity( Gravity.CENTER, 0, 0);
                  toast.show();
                  
                  ex.printStackTrace();
              }  
          }
          
          
          if (isRunned) {
              // Only items of type LAUNCHER_BUTTON have their run count raised and are written to
              // the recent-apps store.
              if (getInfo().getData().type == ConstVal.ItemType.LAUNCHER_BUTTON) {
                  getInfo().getData().runCount++;
                  ((LauncherApplication) mContext).getLauncher().saveRecentAppToDB(getInfo().getData());
              }
              
          }
    }
        
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        float buttonTextSize = LConfig.LauncherButton.fontSize;
        // Applies a changed label line setting that arrived after setup; the comparison keeps
        // setSingleLine from being called on every layout.
        if (mTextLineNumber != LConfig.LauncherButton.textLines) {
            Log.d(TAG, "mButtonText.getLineCount() != LConfig.LauncherButton.textLines: " + mButtonText.getLineCount());
            if (LConfig.LauncherButton.textLines == 1) {
                mButtonText.setSingleLine(true);
            } else {
                mButtonText.setSingleLine(false);
            }
            mTextLineNumber = LConfig.LauncherButton.textLines;
        }
        
        int w = r - l;
        int h = b - t;
        
        int iconW;
        int crossW;
        if (mContainer instanceof AllAppPage) {
            iconW = LConfig.AllAppPage.iconWidth;
            // The top gap is derived from the base icon width of the container type before any
            // scaling. For example iconW 60 gives crossW 24, so the icon starts 12 px from the
            // top.
            crossW = (int)((double) iconW * 0.4);
        } else if(mContainer instanceof Dock) {
        	iconW = LConfig.Dock.iconWidth;
            crossW = (int)((double) iconW * 0.4);
        } else {
            iconW = LConfig.LauncherPage.iconWidth;
            crossW = (int)((double) iconW * 0.4);
        }
        
        // Label width is 1.7 times the base icon width (60 gives 102), computed before the icon is
        // multiplied by the global width rate.
        int textW = (int) (iconW * 1.7);
        int textH = LConfig.LauncherButton.textHeight;
        iconW *= LConfig.MainWindow.iconWidthRate;
        
        // Page and drawer icons, label sizes and font scale by the grid scale of their container,
        // then the label box is clamped to the button so it never overflows. Dock and other
        // containers use the unscaled values.
        if (mContainer instanceof LauncherPage) {
            float scale = getGridScalePercent();
            iconW = (int) (iconW * scale);
            buttonTextSize = buttonTextSize * scale;
            textW = (int) (textW * scale);
            textH = (int) (textH * scale);
            
            if (textW > w) textW = w;
            if (textH > h) textH = h;
        } else if (mContainer instanceof AllAppPage) {
            float scale = getAppGridScalePercent();
            iconW = (int) (iconW * scale);
            buttonTextSize = buttonTextSize * scale;
            textW = (int) (textW * scale);
            textH = (int) (textH * scale);
            
            if (textW > w) textW = w;
            if (textH > h) textH = h;
        }
        
        mButtonText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) buttonTextSize); 
        
       
        // With a theme back image showing, the icon shrinks by a 24th, for example 60 to 58. The
        // back, front and top images still share the same square.
        if (mBackImage.getVisibility() == View.VISIBLE ) {
            iconW = iconW - iconW / 24;
        }
        
        // Centers the icon horizontally: for example w 100 and iconW 60 give leftM 20.
        int leftM = (w - iconW) / 2;
        int topM = crossW / 2;
        
        // The label starts under the icon plus a configured gap; in landscape the gap is dropped
        // so the label sits right under the icon.
        int textT = topM + iconW + LConfig.LauncherButton.iconTextSpace;
        if(LConfig.ORIENTATION == LConfig.Orientation.LANDSCAPE)
            textT = topM + iconW;
        int textL = (w - textW) / 2;
        
        mFolderBg.layout(leftM, topM, leftM+iconW, topM+iconW);
        mBackImage.layout(leftM, topM, leftM+iconW, topM+iconW);
        mButtonIcon.layout(leftM, topM, leftM+iconW, topM+iconW);
        
        // Layout smartIcon
        if (smartIconType == ConstVal.SmartIconType.NUMBER_NOTIFICATION) {
            // The global hide flag is rechecked on each layout; showSmartIcon still needs a
            // received count before it shows anything.
            if (LConfig.isNeedHideSmartIcon) {
                hideSmartIcon();
            } else {
                showSmartIcon();
            }            

            // The badge right margin puts its right edge 5 px past the icon's right edge. With w
            // 100 and iconW 60 the margin is 15, the icon ends at 80 and the badge at 85.
            int margin = ((r - l - iconW) / 2) - 5;
            smartIconP.rightMargin = margin;
            
            // The container is measured and laid out to fill the whole button so its
            // RelativeLayout rules take effect; it is a child of a hand-laid-out parent.
            numSMContainer.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            numSMContainer.layout(0, 0, w, h);
        } else if (smartIconType == ConstVal.SmartIconType.NONE) {
            //do nothing
        } else {
            // Calendar and clock icons take the icon square itself.
            mSmartIcon.layout(leftM, topM, leftM+iconW, topM+iconW);
        }
        
        mTopImage.layout(leftM, topM, leftM+iconW, topM+iconW);
        
        // The label is measured at exactly the computed box, so the text is wrapped or ellipsized
        // to fit it.
        int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(textW, MeasureSpec.EXACTLY);
        int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(textH, MeasureSpec.EXACTLY);
        mButtonText.measure(childWidthMeasureSpec, childHeightMeasureSpec);
        mButtonText.layout(textL, textT, textL+textW, textT + textH);
        
        // The touch area spans from the icon top to the label bottom, across the icon's width
        // only.
        mEventReceivingArea.layout(leftM, topM, leftM+iconW, textT + textH);
        
        
    }
    
    public void dragViewPositionChanged(int x, int y) {
    }

    @Override
    public void dragViewDrop(boolean is) {
    	// Emits staticHint only when the drop completed.
    	if(ConstVal.DEBUG_DRAG)
    		Log.d(TAG, "LauncherButton get dragViewDrop");
        if (is) {
        	staticHint.emit(null);
        }
    }
    
    private void showButtonText(boolean show) {
        if(show) {
            mButtonText.setVisibility(View.VISIBLE);
        } else {
            mButtonText.setVisibility(View.INVISIBLE);
        }
    }
    
    
    private void connectInfoListener() {
        // When the item reports an icon refresh, it re-themes with the current maps unless a theme
        // icon is already set (isRefreshIcon false) or both maps are null.
        mInfo.addInfoListener(new LauncherButtonInfo.LauncherButtonInfoListener() {
            @Override
            public void refreshIcon() {
                if (mButtonIcon != null ) {
                    if (isRefreshIcon && (!(MainWindow.themeMaps == null)  || !(MainWindow.appMaps == null))) {
                        changeTheme(MainWindow.themeMaps, MainWindow.appMaps);
                    }
                }
            }
        });
    }
    
    @Override
    protected void onDndEntered(int from, int to, Object data) {
    	// Entering the drag state hides the status bar on KitKat and later, hides the badge and
    	// label, and shows the floating drag view at the recorded press point.
    	if(ConstVal.DEBUG_STATEMACHINE)
    		Log.d(TAG, "enter dnd state: " + this.toString());
    	
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
    	    hideStatusBar();
    	}  
        if (smartIconType == ConstVal.SmartIconType.NUMBER_NOTIFICATION) {
            hideSmartIcon();
        }  	
        showButtonText(false);
        
        // Vibrates only when no drag is running yet and the dragged data is this button's own info
        // object (reference comparison).
        if (!dragView.isDragging()) {
            if ((LauncherButtonInfo)data == mInfo) {
                vibrator.vibrate(15L);
            }
        }

        dragView.show(this, data, (int) mMotionDownX, (int) mMotionDownY, ConstVal.DragActionType.DRAG_ACTION_MOVE);
        // Attaches this button to the drag view so it receives the drop callback; onDndExited
        // detaches it.
        connectDragViewDropSignal();
    }

    @Override
    protected void onDndExited(int from, int to, Object data) {
    	
        // Restores the status bar unless the user keeps it hidden by preference or the home screen
        // is in edit mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            boolean statusBarInvisible = ((LauncherApplication) getContext()).getLauncher().getSharedPreferences("Settings", android.content.Context.MODE_PRIVATE)
                    .getBoolean("statusBarVisibilityPref", false);
            if (!statusBarInvisible && WindowSwitcher.getInstance().getCurrentWindowMode() != WindowModeType.HOME_EDIT) {
                showStatusBar();
            }
        }
    	
    	if(ConstVal.DEBUG_STATEMACHINE)
    		Log.d(TAG, "on Dnd exited: " + this.toString());
    	
    	// Dock labels stay hidden; elsewhere the label comes back only if the preference allows
    	// it.
    	if (!(mContainer instanceof Dock)) {
    	    if(checkIconLabelPrefValue()) {
    	        showButtonText(true);
    	    }
    	}
    	
    	if (smartIconType == ConstVal.SmartIconType.NUMBER_NOTIFICATION) {
    	    showSmartIcon();
    	}

        // A drop on the remove target during a move deletes the item: through its container when
        // it has one, otherwise straight from the database. The allapp entry is never removed.
        if (dragView != null && dragView.getDragViewDropType() == ConstVal.DragViewDropType.REMOVE && !mInfo.getData().packageName.equals("com.drarevan.allapp")) {
            if(dragView.getDragActionType() == ConstVal.DragActionType.DRAG_ACTION_MOVE) {
                if (mContainer == null) {
                    mInfo.destroySelfFromDatabase();
                } else {
                    mContainer.removeItemFromUsr(this);
                }
            }
        } 
        
        // Other drop targets open the app details screen or, for items with preInstalled 0, start
        // the platform uninstall flow for the package; other items only get a toast.
        if(dragView.getDragViewDropType() ==  ConstVal.DragViewDropType.SHOW_INFO){
            ((LauncherApplication) mContext).getLauncher().startApplicationDetailsActivity(mInfo.getData().packageName);
        } else if (dragView.getDragViewDropType() == ConstVal.DragViewDropType.UNSTAILL) {
        	
	        if(mInfo.getData().preInstalled == 0){
	        	Uri packageURI = Uri.parse("package:" + mInfo.getData().packageName);
	        	Intent deleteIntent = new Intent(Intent.ACTION_DELETE);
	        	deleteIntent.setData(packageURI);
	        	((LauncherApplication) mContext).getLauncher().enhancedStartActivity(deleteIntent);
	        }else{
	        	Toast toast = Toast.makeText(mContext.getApplicationContext(), mContext.getResources().getString(R.string.app_can_not_uninstall), Toast.LENGTH_LONG);
		        toast.setGravity( Gravity.CENTER, 0, 0);
		        toast.show();
	        }
           
        }
        
        // Makes sure the button is visible again after the drag ends.
        this.setVisibility(View.VISIBLE);
        
        
        
        disconnectDragViewDropSignal();
    }
    
    private void hideStatusBar() {
        // Sets FLAG_FULLSCREEN on the launcher window's attributes and applies them, which hides
        // the status bar; showStatusBar clears the same flag.
        final WindowManager.LayoutParams attrs =((LauncherApplication) getContext()).getLauncher().getWindow().getAttributes();
        attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        ((LauncherApplication) getContext()).getLauncher().getWindow().setAttributes(attrs);
    }

    private void showStatusBar() {
        final WindowManager.LayoutParams attrs =((LauncherApplication) getContext()).getLauncher().getWindow().getAttributes();
        attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((LauncherApplication) getContext()).getLauncher().getWindow().setAttributes(attrs);
    }
    
    
    
    
    
    private void createEditableAnimation() {
        // The animator runs the rotation property from 0 to 0 and repeats forever.
        editableObjAni = ObjectAnimator.ofFloat(this, "rotation", 0.0f, 0);
        editableObjAni.setDuration(400).setRepeatCount(ObjectAnimator.INFINITE);
        editableObjAni.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
            }
            
        });
    }
    
    @Override
    public AppItemInfo getInfo() {
        return mInfo;
    }

    @Override
    public void connectDragViewPostitionChangedSiganl() {
        // The position-changed and drop signals attach and detach this same observer, so
        // connecting one connects both.
        dragView.attach(this);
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

    @Override
    public Bitmap getViewBitmap() {
    	// Draws the icon layers into a new bitmap for use as the drag image. Size is taken from
    	// the live icon, then the app icon, then the back image, each later visible view
    	// overriding the earlier one.
    	Canvas canvas = new Canvas();
    	Bitmap bitmap;
    	int w = 0, h = 0;
    	
    	if(smartIconType == ConstVal.SmartIconType.CALENDAR || smartIconType == ConstVal.SmartIconType.CLOCK){
    		w = mSmartIcon.getWidth(); 
    		h = mSmartIcon.getHeight(); 
    	}
    	
    	if(mButtonIcon.getVisibility() == View.VISIBLE) {
    		w = mButtonIcon.getWidth();
    		h = mButtonIcon.getHeight();
    	}
    	
    	if(mBackImage.getVisibility() == View.VISIBLE) {
    		w = mBackImage.getWidth();
    		h = mBackImage.getHeight();
    	}
    	
        // Before the first layout the sizes are 0, so a square of page icon width times the global
        // rate is used instead.
        if (w == 0 || h == 0) {
            w = (int) (LConfig.LauncherPage.iconWidth * LConfig.MainWindow.iconWidthRate);
            h = w;
        }


    	bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    	canvas.setBitmap(bitmap);
    	
    	// Drawing order matches the view stack: back image, then the live icon or the app icon,
    	// then the top image.
    	if(mBackImage.getVisibility() == View.VISIBLE) {
            mBackImage.draw(canvas);
        	
        }
    	
    	if(smartIconType == ConstVal.SmartIconType.CALENDAR || smartIconType == ConstVal.SmartIconType.CLOCK)
    		mSmartIcon.draw(canvas);
    	else
    		mButtonIcon.draw(canvas);
    	
    	if(mTopImage.getVisibility() == View.VISIBLE)
    		mTopImage.draw(canvas);
    	return bitmap;
    }
    
    private void setDefaultTheme(){
        // The default theme shows the stored app bitmap, or nothing under a calendar or clock
        // icon, and hides both overlays.
        if(smartIconType == ConstVal.SmartIconType.CALENDAR || smartIconType == ConstVal.SmartIconType.CLOCK){
            mButtonIcon.setImageBitmap(null);
        } else {
            mButtonIcon.setImageBitmap(mInfo.getData().iconBitmap);
        }

        mTopImage.setVisibility(View.INVISIBLE);
        mBackImage.setVisibility(View.INVISIBLE);
        isRefreshIcon = true;
    }
    @Override
    public void changeTheme(HashMap<String, Drawable> themeMap, HashMap<String, String> appMap) {
        // Starts by assuming the app bitmap will be used; each theme-icon match below sets the
        // flag false. A match hides both overlays, because the theme icon is drawn alone.
        isRefreshIcon = true;
        
        if (LConfig.Theme.currentTheme.equals(ThemeUtilities.DefaultThemeName)) {
            setDefaultTheme();
        } else {
            String package_name = mInfo.getData().packageName;
            String[] dockItemPackages = ThemeUtilities.DockItemPackagesName;
            String[] dockItemImges = ThemeUtilities.DockItemImgesKey;
            
            // theme icon background
            Drawable dra_b = (Drawable)themeMap.get("iconback");
            // theme icon front cover
            Drawable dra_t = (Drawable)themeMap.get("iconupon");
            
            // set background and top image 
            if(dra_b != null){
                mBackImage.setVisibility(View.VISIBLE);
                mBackImage.setImageDrawable(dra_b);
            } else {
                mBackImage.setVisibility(View.GONE);
            }
            
            if(dra_t != null){
                mTopImage.setImageDrawable(dra_t);
                mTopImage.setVisibility(View.VISIBLE);
            } else {
                mTopImage.setVisibility(View.GONE);
            }
            
            // Calendar and clock items keep only the overlays; their live view stands in for the
            // main icon.
            if(smartIconType == ConstVal.SmartIconType.CALENDAR || smartIconType == ConstVal.SmartIconType.CLOCK)
            {
                mButtonIcon.setImageBitmap(null);
                return;
            }
            
            //set main icon of dock items
            for(int i = 0; i<dockItemPackages.length; i++){
                if(package_name.equals(dockItemPackages[i])) {
                    Drawable dra = (Drawable)themeMap.get(dockItemImges[i]);
                    if(dra != null){
                        mBackImage.setVisibility(View.GONE);
                        mTopImage.setVisibility(View.GONE);
                        mButtonIcon.setImageDrawable(dra);
                        isRefreshIcon = false;
                    }
                    i = dockItemPackages.length;
                }
            }
          //set setting icon not in dock
            if(package_name.equals("com.drarevan.settings")){       	
                Drawable dra = (Drawable)themeMap.get("com_drarevan_settings");
                if(dra != null){
                    mBackImage.setVisibility(View.GONE);
                    mTopImage.setVisibility(View.GONE);
                    mButtonIcon.setImageDrawable(dra);
                    isRefreshIcon = false;
                }
            }
            //set main icon from the theme's app map
            if(mInfo.getData().intent != null) {
                
                // The app map is keyed by the component's ComponentName.toString() text. Without a
                // component, only the package name checked below gets a fixed component key to
                // look up.
                if (mInfo.getData().intent.getComponent() != null) {
                    String component = mInfo.getData().intent.getComponent().toString();
                    String img = appMap.get(component);
                    if(img != null){
                        Drawable dra = ThemeUtilities.getDrawableFromRes(mContext, img, LConfig.Theme.currentTheme);
                        if (dra != null) {
                            mBackImage.setVisibility(View.GONE);
                            mTopImage.setVisibility(View.GONE);
                            mButtonIcon.setImageDrawable(dra);
                            isRefreshIcon = false;
                        }
                    }
                } else {
                    if (package_name.equals("com.system.settings")) {
                        String component = "ComponentInfo{com.android.settings/com.android.settings.Settings}";
                        String img = appMap.get(component);
                        if(img != null){
                            Drawable dra = ThemeUtilities.getDrawableFromRes(mContext, img, LConfig.Theme.currentTheme);
                            if (dra != null) {
                                mBackImage.setVisibility(View.GONE);
                                mTopImage.setVisibility(View.GONE);
                                mButtonIcon.setImageDrawable(dra);
                                isRefreshIcon = false;
                            }
                        }
                    }
                }
            }
            
            // No theme icon matched, so the stored app bitmap is shown under the overlays.
            if (isRefreshIcon && ((mInfo.getData().iconBitmap != null))) {
                mButtonIcon.setImageBitmap(mInfo.getData().iconBitmap);
            }
            
        }
        
        // The allapp entry never shows theme overlays, whatever theme was applied.
        if (mInfo.getData().packageName.equals("com.drarevan.allapp")) {        
            mBackImage.setVisibility(View.GONE);        
            mTopImage.setVisibility(View.GONE);        
        }
    }
    
    public void changeEnterOrLeaveEffect(boolean is) {
        // Shows the folder background and lets the folder-icon helper animate it, while a 150 ms
        // animation scales and fades the drag view and this button together.
        mFolderBg.setVisibility(View.VISIBLE);
        ViewComponentsFactory.createFolderIcon().changeEnterOrLeaveEffect(is, mFolderBg, null);
        
        
        final ValueAnimator draggedViewValueAnimator = new ValueAnimator();
        draggedViewValueAnimator.setFloatValues(0f, 1f);
        draggedViewValueAnimator.setDuration(150);
        final LauncherButton button = this;
        draggedViewValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(android.animation.ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                // Start scale of the drag view is its width plus 15 density-scaled pixels, over
                // its width. For example density 2 and width 100 give 1.3.
                float scale = (LConfig.density * 15 + dragView.getWidth()) / dragView.getWidth();
                // Entering runs the drag view from scale 1.3 down to 1 with alpha 1 to 0.75, and
                // fades this button from 1 to 0.6. Exiting runs the same values in reverse.
                if (is) { //enter
                    dragView.setScaleX(scale - (scale- 1) * fraction);
                    dragView.setScaleY(scale - (scale-1) * fraction);
                    dragView.setAlpha(1-fraction/4);
                    button.setAlpha(1-fraction/2.5f);
                } 

                if (!is) {
                    //exit
                    dragView.setScaleX((scale - 1) * fraction + 1);
                    dragView.setScaleY((scale - 1) * fraction + 1);
                    dragView.setAlpha(0.75f+fraction/4);
                    button.setAlpha(0.6f+fraction/2.5f);
                }
            }
        });
        draggedViewValueAnimator.start();
    }

    @Override
    public void onDragViewDrop(boolean isCompleted) {
        dragViewDrop(isCompleted);
    }

    @Override
    public void onDragViewPositionChanged(int x, int y) {
        dragViewPositionChanged(x, y);
    }

    @Override
    public void onLoaded() {
        // Listeners are connected once loading completes, so badge and clock updates only start
        // after that.
        connectStateSignal();
    }

    @Override
    public void onPreferenceChanged(PreferencesManager.PreferenceChangedType type) {
        switch (type) {
            // Label changes only touch buttons on pages and in folders, using the global flag; the
            // drawer has its own preference below.
            case LabelVisibilityChanged:
                if (mContainer instanceof LauncherPage || mContainer instanceof FolderView) {
                    showButtonText(LConfig.isLabelVisible);
                }
                break;
            case IconSizeChanged: {
                // Icon and text sizes are read from LConfig inside onLayout, so a new layout pass
                // is enough to apply them.
                requestLayout();
                break;
            }
            case ButtonLabelVisibilityInDrawerChanged: {
                
                boolean isHidden = sp.getBoolean("hideAppLabelInDrawerPref", false);
                if (mContainer instanceof AllAppPage) {
                    showButtonText(!isHidden);
                }
                break;
            }
            default:
                break;
        }
    }
    
    private boolean checkIconLabelPrefValue() {
        // Drawer buttons always report true here; elsewhere the preference stores "hidden", so its
        // value is inverted.
        if (mContainer instanceof AllAppPage) {
            return true;
        } else {
            boolean labelInVisible = mContext.getSharedPreferences("Settings", android.content.Context.MODE_PRIVATE).getBoolean("labelVisibilityPref", false);
            return !labelInVisible;
        }
    }

    @Override
    public void onUnlock() {
        // Called once the lock pattern is accepted; launches through the same path as an unlocked
        // click.
        launchGooglePlay();
    }

    @Override
    public void onLockPatternCreated() {
        
    }
}
