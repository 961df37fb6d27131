/*
 * Full-screen overlay that lets the user pick apps from the visible, alphabetically sorted app
 * list and reports the outcome through a confirm/cancel listener. A caller sets the listeners,
 * calls initUI with the title string id, the allowed count and the count-control flag, and then
 * calls show(). show animates the panel out from the touch point, shows a loading text and starts
 * a DataLoader that builds the title, ListPage and button rows on the launcher's data thread. When
 * that build ends, a message to a handler on the constructing thread inserts the built views,
 * unless hide already ran; hide() runs the reverse animation, empties the panel and then asks the
 * same DataLoader to tear down, which disposes the AppPage children. The grid size per orientation
 * is held in static fields shared by all instances and pushed into LConfig, and the static
 * keptDatas list is shared the same way.
 */
package com.drarevan.launcher.addappsDialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.launcher.ConstVal;
import com.drarevan.launcher.DrawerTab;
import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.LauncherApplication;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;
import com.drarevan.launcher.allappDrawerHelper.CustomComparator;
import com.drarevan.launcher.appsdataloader.AppsDataLoaderProxy;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Positions only mBackground, stretched over the whole view, and mDialogContainer, centred at
 * dialogWidth by dialogHeight; init adds these as its two children.
 */
public class CustomChoiceDialog extends ViewGroup {
    private final String TAG = "CustomChoiceDialog";
    private DataLoader mdataLoader;

    private ImageView mBackground;

    private LinearLayout mDialogContainer;

    private Context mContext;

    /**
     * Duration in milliseconds of both the show and the hide animator sets.
     */
    private int ANIMATION_TIME = 300;
    private CustomChoiceDialogListener listener;
    private CustomChoiceDialogAnimationListener animationListener;

    private LinearLayout mContentsContainer;
    private ListPage listPage = null;
    private ArrayList<ItemData> selectItems;
    private RelativeLayout mTitleContainer;
    private TextView title;
    private String folderName;
    private LinearLayout mBottomContainer;
    /**
     * Upper bound shown after the slash in the title and passed to ListPage.setContainer together
     * with mcontrolCounts; both are stored by initUI.
     */
    private int mTotleAllowCounts = 0;
    /**
     * Number of picked items shown in the title; initUI resets it to 0 and the updateChoiceCounts
     * overloads change it.
     */
    private int mChoiceCounts = 0;
    private int titleNameId;
    private boolean mcontrolCounts = false;
    /**
     * Outcome read by isClickConfirm: the confirm button sets it true and the cancel button sets
     * it false, while cancel() leaves it unchanged; it starts as true.
     */
    private boolean clickConfirm = true;
    /**
     * Set by the first confirm or cancel click so that later clicks do nothing while the panel is
     * going away; show(float, float) resets it for the next showing.
     */
    private boolean uiComponentClickableFlag = false;

    /**
     * Static, so one list is shared by every instance and survives between showings; a confirm
     * click empties it in place, while setKeptDatas swaps in another list object.
     */
    private static ArrayList<ItemData> keptDatas = new ArrayList<ItemData>();

    private RelativeLayout mEditFolderContainer;
    private EditText mEditFolderText;

    private Button mFolderOkButton;
    // arrange autoLayout
    private static int rowPortrait;
    private static int rowLandscape;
    private static int columnPortrait;
    private static int columnLandscape;

    private ImageView mFolderCover;

    // set FONT_SIZE
    private static final int FONT_SIZE = 12;
    /**
     * NONE until the first show; SHOWED and HIDDEN gate the configuration rebuild, the loaded and
     * destroyed callbacks, and repeated calls to show and hide.
     */
    private VisibilityType visibilityStatus = VisibilityType.NONE;

    // Layout Params
    private android.widget.RelativeLayout.LayoutParams titleLP;
    private ViewGroup.LayoutParams contentLP;
    private ViewGroup.LayoutParams bottomLP;
    private ViewGroup.LayoutParams editFolderCLp;
    private android.widget.RelativeLayout.LayoutParams editFolderLp;
    private android.widget.RelativeLayout.LayoutParams okButtonLp;
    private android.widget.RelativeLayout.LayoutParams coverLp;

    // set Padding
    private int leftPadding = LConfig.DialogChoiceApp.containerPaddingLeft;
    private int rightPadding = LConfig.DialogChoiceApp.containerPaddingRight;
    private int topPadding = LConfig.DialogChoiceApp.containerPaddingTop;
    private int bottomPadding = LConfig.DialogChoiceApp.containerPaddingBottom;

    // set Dialog Size
    private int dialogWidth = 400;
    private int dialogHeight = 500;

    /**
     * Returns the shared list itself, so a caller's changes to it are seen by all instances.
     */
    public static ArrayList<ItemData> getKeptDatas() {
        return keptDatas;
    }

    public static void setKeptDatas(ArrayList<ItemData> keptDatas) {
        CustomChoiceDialog.keptDatas = keptDatas;
    }

    public void setListener(CustomChoiceDialogListener newListener) {
        listener = newListener;
    }

    public void setAnimationListener(CustomChoiceDialogAnimationListener newListener) {
        animationListener = newListener;
    }

    /**
     * Rebuilt from AppsDataLoaderProxy on every call, so each new ListPage sees the app list as it
     * is at that moment, filtered and sorted by switchData.
     */
    private List<ItemData> getItemDatas() {
        return switchData(AppsDataLoaderProxy.getAppsList());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs only while both landscape values are below 1, that is on the first change seen by
        // any instance; the current LConfig row and column are kept as the portrait grid from then
        // on.
        if (columnLandscape < 1 && rowLandscape < 1) {

            rowPortrait = (LConfig.LauncherPage.row);
            columnPortrait = (LConfig.LauncherPage.column);

            rowLandscape = columnPortrait - 2;
            columnLandscape = rowPortrait + 2;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LConfig.updateDialogChoiceAppRowColumn(rowLandscape, columnLandscape);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            LConfig.updateDialogChoiceAppRowColumn(rowPortrait, columnPortrait);
        }

        // Width is the icon cells plus the gaps between columns plus the page and container
        // padding. Example: iconWidth 100 and column 4 give a product just under 560, which the
        // int cast truncates to 559; buttontSpace 10 adds 30, and then the four paddings are
        // added.
        dialogWidth = (int) (LConfig.DialogChoiceApp.iconWidth * 1.399999976158142 * LConfig.DialogChoiceApp.column)
                + LConfig.DialogChoiceApp.buttontSpace
                * (LConfig.DialogChoiceApp.column - 1) + LConfig.DialogChoiceApp.pagePaddingLeft
                + LConfig.DialogChoiceApp.pagePaddingRight + leftPadding + rightPadding;

        // Height is rows of icon plus label, row+1 vertical gaps, page padding, two areaHeight
        // bands, 4, and the container padding. Example: iconWidth 60, titleHeight 20, row 4 and
        // buttontSpaceVertical 10 give 320 + 50 before the bands and paddings.
        dialogHeight = (int) ((LConfig.DialogChoiceApp.iconWidth + LConfig.DialogChoiceApp.titleHeight) * LConfig.DialogChoiceApp.row)
                + LConfig.DialogChoiceApp.buttontSpaceVertical
                * (LConfig.DialogChoiceApp.row + 1) + LConfig.DialogChoiceApp.pagePaddingTop + LConfig.DialogChoiceApp.pagePaddingBottom
                + LConfig.DialogChoiceApp.areaHeight * 2 + 4 + topPadding + bottomPadding;

        // The old ListPage is replaced, not resized: a new one is built from fresh data at the new
        // grid. The button row is rebuilt as well because each button's width is derived from
        // dialogWidth.
        if (visibilityStatus == VisibilityType.SHOWED && mContentsContainer != null) {
            listPage = null;
            listPage = new ListPage(mContext, getItemDatas());
            listPage.setContainer(this, mTotleAllowCounts, mcontrolCounts);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            listPage.setLayoutParams(lp);
            mContentsContainer.removeAllViews();
            mContentsContainer.addView(listPage);
            addButtonPositionChange();
            addUIChange();
        }
    }

    /**
     * Same construction as the button row in createUI, repeated so that each button is half the
     * new dialogWidth minus 2; with dialogWidth 600 each button is 298 wide, which leaves room for
     * the 2-pixel ruler between them.
     */
    private void addButtonPositionChange() {
        int titleHeight = LConfig.DialogChoiceApp.areaHeight;

        if (mBottomContainer != null) {
            mBottomContainer.removeAllViews();
        }
        mBottomContainer = null;
        mBottomContainer = new LinearLayout(mContext);
        bottomLP = new LayoutParams(LayoutParams.MATCH_PARENT, titleHeight);
        mBottomContainer.setLayoutParams(bottomLP);

        LinearLayout bottomArea = new LinearLayout(mContext);
        LinearLayout.LayoutParams bottomAreaLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomArea.setLayoutParams(bottomAreaLP);
        bottomArea.setGravity(Gravity.CENTER_HORIZONTAL);

        ViewGroup.LayoutParams buttonLP = new LayoutParams(dialogWidth / 2 - 2, titleHeight);

        Button confirmButton = new Button(mContext);
        confirmButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_selector));
        confirmButton.setText(R.string.button_confirm);
        confirmButton.setLayoutParams(buttonLP);
        confirmButton.setTextColor(Color.WHITE);

        Button cancelButton = new Button(mContext);
        cancelButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_selector));
        cancelButton.setText(R.string.button_cancel);
        cancelButton.setLayoutParams(buttonLP);
        cancelButton.setTextColor(Color.WHITE);

        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Only the first click acts. The items are read from listPage before hide starts,
                // so getChoicedItemData is already set when onConfirm runs, and keptDatas is
                // cleared only after the listener returns.
                if (!uiComponentClickableFlag) {
                    uiComponentClickableFlag = true;

                    selectItems = listPage.getChoicedItemDate();
                    clickConfirm = true;

                    hide();

                    if (listener != null) {
                        listener.onConfirm();
                    }
                    CustomChoiceDialog.getKeptDatas().clear();
                }

            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // clickConfirm is cleared even on a click that the flag below then ignores.
                clickConfirm = false;

                if (!uiComponentClickableFlag) {
                    uiComponentClickableFlag = true;

                    hide();

                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }
        });

        bottomArea.addView(confirmButton);
        bottomArea.addView(getRuler(1));
        bottomArea.addView(cancelButton);

        mBottomContainer.addView(bottomArea);
    }

    /**
     * Keeps the order title, ruler, list, ruler, buttons used by addUI, so the vertical
     * LinearLayout stacks the same way after a rebuild.
     */
    private void addUIChange() {

        if (mDialogContainer != null) {
            mDialogContainer.removeAllViews();
        }
        mDialogContainer.addView(mTitleContainer);
        mDialogContainer.addView(getRuler(0));
        mDialogContainer.addView(mContentsContainer);
        mDialogContainer.addView(getRuler(0));
        mDialogContainer.addView(mBottomContainer);
    }

    /**
     * The Context must be the LauncherApplication, since DataLoader casts it to reach the
     * launcher's data thread. init builds only the background and the empty panel; the contents
     * come later through show.
     */
    public CustomChoiceDialog(Context ctx) {
        super(ctx);
        mContext = ctx;

        init();
    }

    private void init() {

        // Before the first configuration change the static grid values are all 0, so LConfig keeps
        // its current row and column.
        if (rowLandscape > 0 && columnLandscape > 0 && rowPortrait > 0 && columnPortrait > 0) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                LConfig.updateDialogChoiceAppRowColumn(rowLandscape, columnLandscape);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                LConfig.updateDialogChoiceAppRowColumn(rowPortrait, columnPortrait);
            }
        }

        dialogWidth = (int) (LConfig.DialogChoiceApp.iconWidth * 1.399999976158142 * LConfig.DialogChoiceApp.column)
                + LConfig.DialogChoiceApp.buttontSpace
                * (LConfig.DialogChoiceApp.column - 1) + LConfig.DialogChoiceApp.pagePaddingLeft
                + LConfig.DialogChoiceApp.pagePaddingRight + leftPadding + rightPadding;

        dialogHeight = (int) ((LConfig.DialogChoiceApp.iconWidth + LConfig.DialogChoiceApp.titleHeight) * LConfig.DialogChoiceApp.row)
                + LConfig.DialogChoiceApp.buttontSpaceVertical
                * (LConfig.DialogChoiceApp.row + 1) + LConfig.DialogChoiceApp.pagePaddingTop + LConfig.DialogChoiceApp.pagePaddingBottom
                + LConfig.DialogChoiceApp.areaHeight * 2 + 4 + topPadding + bottomPadding;

        // Starts invisible; show makes it visible and the end of hideAnim hides it again.
        this.setVisibility(View.INVISIBLE);

        // init background
        mBackground = new ImageView(mContext);
        // Returning true consumes every touch on the dimmed area, so taps outside the panel
        // neither reach the views below nor dismiss the dialog.
        mBackground.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // init mDialogContainer
        mDialogContainer = new LinearLayout(mContext);
        ViewGroup.LayoutParams dialogLP = new LayoutParams(dialogWidth, dialogHeight);
        mDialogContainer.setLayoutParams(dialogLP);
        mDialogContainer.setOrientation(LinearLayout.VERTICAL);
        // Consumes touches that land on the panel itself so they do not fall through to the
        // background or the views underneath.
        mDialogContainer.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mBackground.setBackgroundColor(0xE0000000);
        mDialogContainer.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.applist_bg));

        mDialogContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        addView(mBackground);
        addView(mDialogContainer);
    }

    /**
     * Type 1 gives a vertical divider, 2 pixels wide and areaHeight-8 tall, for placing between
     * the buttons. Any other type gives a horizontal divider, 2 pixels tall, spanning dialogWidth
     * minus the container paddings. Example: areaHeight 50 gives a 2 x 42 divider.
     */
    private View getRuler(int type) {
        View ruler = new View(mContext);
        ruler.setBackgroundColor(Color.GRAY);

        switch (type) {
            case 1:

                LinearLayout.LayoutParams rulerLP = new LinearLayout.LayoutParams(2, LConfig.DialogChoiceApp.areaHeight - 8);
                ruler.setLayoutParams(rulerLP);

                break;
            default:

                rulerLP = new LinearLayout.LayoutParams(dialogWidth - leftPadding - rightPadding, 2);
                ruler.setLayoutParams(rulerLP);

                break;
        }
        return ruler;
    }

    /**
     * Must be called before show, since createUI reads the title id, the allowed count and the
     * count-control flag stored here; it also restarts the picked count at 0.
     */
    public void initUI(int titleName, int totleAllowSize, boolean controlCounts) {
        mTotleAllowCounts = totleAllowSize;
        titleNameId = titleName;
        mcontrolCounts = controlCounts;
        mChoiceCounts = 0;
    }

    /**
     * Builds the three sections that addUI later stacks: a title row, a content row holding a new
     * ListPage, and a bottom row with confirm and cancel. It runs inside the loading runnable
     * posted to the launcher's data thread, and its views are inserted only when the loaded
     * message reaches the dialog's handler.
     */
    private void createUI() {

        int containerWidth = dialogWidth;
        int titleHeight = LConfig.DialogChoiceApp.areaHeight;

        int dialogPaddingTop = mDialogContainer.getPaddingTop();
        int dialogPaddingLeft = mDialogContainer.getPaddingLeft();
        int dialogPaddingRight = mDialogContainer.getPaddingRight();

        // init mTitleContainer
        mTitleContainer = new RelativeLayout(mContext);
        titleLP = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        titleLP.leftMargin = dialogPaddingLeft;
        titleLP.topMargin = dialogPaddingTop;
        titleLP.rightMargin = dialogPaddingRight;
        mTitleContainer.setLayoutParams(titleLP);

        title = new TextView(mContext);
        // The title is 90% of the panel width left after two areaHeight slots and the panel
        // padding, and 90% of areaHeight tall. Example: width 600, areaHeight 50 and no padding
        // give 450 x 45.
        RelativeLayout.LayoutParams titleAreaLP = new RelativeLayout.LayoutParams((int) ((containerWidth - titleHeight * 2 - dialogPaddingRight - dialogPaddingLeft) * 0.9), (int) (titleHeight * 0.9));

        titleAreaLP.leftMargin = 25;
        title.setLayoutParams(titleAreaLP);
        title.setTextColor(Color.WHITE);
        title.setTextSize(16f);
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setGravity(Gravity.CENTER_VERTICAL);
        title.setTypeface((Typeface.DEFAULT_BOLD));
        // The add-apps and folder modes show the name followed by (picked/allowed), for example
        // (0/12); any other id shows the has-selected text followed by the picked count.
        if (titleNameId == R.string.editableMode_add_apps) {
            title.setText(mContext.getResources().getText(titleNameId) + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
        } else if (titleNameId == R.string.folder_name) {
            title.setText(mContext.getResources().getText(titleNameId) + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
        } else {
            title.setText(mContext.getResources().getString(R.string.customTab_hasSelected) + " " + mChoiceCounts);
        }


        // only folder name use featrues
        if (titleNameId == R.string.folder_name) {

            // folderName starts as the default label and is replaced from the edit field by the OK
            // button. getFolderName returns it; in other modes it stays null unless an earlier
            // folder showing set it.
            folderName = mContext.getResources().getText(titleNameId).toString();

            mEditFolderContainer = new RelativeLayout(mContext);
            editFolderCLp = new RelativeLayout.LayoutParams(containerWidth, titleHeight);
            mEditFolderContainer.setLayoutParams(editFolderCLp);
            mEditFolderContainer.setVisibility(View.INVISIBLE);

            mFolderOkButton = new Button(mContext);
            okButtonLp = new RelativeLayout.LayoutParams(titleHeight * 2, (int) (titleHeight * 0.9));
            // The OK button is placed relative to 85% of the screen width. Example: screen width
            // 1080, areaHeight 50 and no padding give width 100, height 45 and leftMargin 918 -
            // 100 = 818; topMargin is (int)(47.5 - 45) = 2, halved to 1.
            okButtonLp.leftMargin = (int) (MainWindow
                    .getScreenWidth() * 0.85)
                    - okButtonLp.width - dialogPaddingRight - dialogPaddingLeft;
            okButtonLp.topMargin = (int) (titleHeight * 0.95 - okButtonLp.height) / 2;

            mFolderOkButton.setLayoutParams(okButtonLp);
            mFolderOkButton.setText(R.string.button_ok);
            mFolderOkButton.setTextSize(FONT_SIZE);
            mFolderOkButton.setTypeface((Typeface.DEFAULT_BOLD));
            mFolderOkButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Accepts the typed text only if it holds a non-space character. The whole
                    // string, spaces included, becomes folderName, and setting i to the length
                    // ends the loop at the first such character. Empty or all-space input keeps
                    // the previous name. In either case the editor closes and the keyboard is
                    // hidden.
                    String text = mEditFolderText.getText().toString();
                    for (int i = 0; i < text.length(); i++) {
                        if (text.charAt(i) != ' ') {
                            folderName = text;
                            title.setText(folderName + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
                            i = text.length();
                        }
                    }

                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    mEditFolderContainer.setVisibility(View.INVISIBLE);
                    mFolderCover.setVisibility(View.INVISIBLE);
                    title.setVisibility(View.VISIBLE);
                    imm.hideSoftInputFromWindow(mEditFolderText.getWindowToken(), 0);

                }
            });

            mEditFolderText = new EditText(mContext);

            mEditFolderText.setTextSize(FONT_SIZE + 4);
            mEditFolderText.setTypeface((Typeface.DEFAULT_BOLD));
            mEditFolderText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            mEditFolderText.setInputType(262144);
            mEditFolderText.setTextColor(Color.rgb(255, 255, 255));
            // The field spans from the left edge to 15 pixels short of the OK button, for example
            // 803 wide for a leftMargin of 818, at the same height and top offset as the button.
            editFolderLp = new RelativeLayout.LayoutParams(okButtonLp.leftMargin - 15, okButtonLp.height);
            editFolderLp.leftMargin = 0;
            editFolderLp.topMargin = okButtonLp.topMargin;
            mEditFolderText.setLayoutParams(editFolderLp);

            title.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                    // Toggles the name editor. Opening it preloads the current folderName fully
                    // selected, asks for the keyboard and hides the title; the other branch closes
                    // the editor and the keyboard.
                    if (mEditFolderContainer.getVisibility() != View.VISIBLE) {
                        mEditFolderContainer.setVisibility(View.VISIBLE);
                        mFolderCover.setVisibility(View.VISIBLE);
                        mEditFolderText.setText(folderName);
                        mEditFolderText.selectAll();
                        imm.showSoftInput(mEditFolderText, 0);
                        title.setVisibility(View.INVISIBLE);
                    } else {
                        mEditFolderContainer.setVisibility(View.INVISIBLE);
                        mFolderCover.setVisibility(View.INVISIBLE);
                        imm.hideSoftInputFromWindow(mEditFolderText.getWindowToken(), 0);
                    }
                }
            });

            mFolderCover = new ImageView(mContext);
            mFolderCover.setBackgroundColor(0xffff0000);

            // The cover's width ends 5 pixels before the OK button area, for example 918 - 100 - 5
            // = 813 with no padding; it is half the top padding tall and sits just below the title
            // band.
            coverLp = new RelativeLayout.LayoutParams(
                    (int) (MainWindow.getScreenWidth() * 0.85) - dialogPaddingLeft - okButtonLp.width - dialogPaddingRight - 5, dialogPaddingTop / 2);
            coverLp.topMargin = dialogPaddingTop + titleHeight;
            coverLp.leftMargin = 0;
            mFolderCover.setLayoutParams(coverLp);
            mFolderCover.setVisibility(View.INVISIBLE);
            mFolderCover.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // swallow clicks on the cover
                }
            });

            mEditFolderContainer.addView(mEditFolderText);
            mEditFolderContainer.addView(mFolderOkButton);

            mTitleContainer.addView(title);

            mTitleContainer.addView(mEditFolderContainer);

        } else {

            mTitleContainer.addView(title);
        }

        // init mContentsContainer
        mContentsContainer = new LinearLayout(mContext);
        contentLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentsContainer.setLayoutParams(contentLP);
        mContentsContainer.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

        mContentsContainer.setGravity(Gravity.CENTER_HORIZONTAL);

        // The pages come from the visible, sorted app list; setContainer receives this dialog
        // together with the allowed count and the control flag.
        listPage = new ListPage(mContext, getItemDatas());
        listPage.setContainer(this, mTotleAllowCounts, mcontrolCounts);

        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listPage.setLayoutParams(lp);
        mContentsContainer.addView(listPage);

        // init mBottomContainer
        mBottomContainer = new LinearLayout(mContext);
        bottomLP = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
        mBottomContainer.setLayoutParams(bottomLP);

        LinearLayout bottomArea = new LinearLayout(mContext);
        LinearLayout.LayoutParams bottomAreaLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bottomArea.setLayoutParams(bottomAreaLP);
        bottomArea.setGravity(Gravity.CENTER_HORIZONTAL);

        ViewGroup.LayoutParams buttonLP = new LayoutParams(dialogWidth / 2 - 2, titleHeight);

        Button confirmButton = new Button(mContext);
        confirmButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_selector));
        confirmButton.setText(R.string.button_confirm);
        confirmButton.setLayoutParams(buttonLP);
        confirmButton.setTextColor(Color.WHITE);

        Button cancelButton = new Button(mContext);
        cancelButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.button_selector));
        cancelButton.setText(R.string.button_cancel);
        cancelButton.setLayoutParams(buttonLP);
        cancelButton.setTextColor(Color.WHITE);

        confirmButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same as the handler built in addButtonPositionChange; after a configuration
                // change only that copy is attached, so the two must stay in step.
                if (!uiComponentClickableFlag) {
                    uiComponentClickableFlag = true;

                    selectItems = listPage.getChoicedItemDate();
                    clickConfirm = true;

                    hide();

                    if (listener != null) {
                        listener.onConfirm();
                    }
                    CustomChoiceDialog.getKeptDatas().clear();
                }

            }
        });

        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                clickConfirm = false;

                if (!uiComponentClickableFlag) {
                    uiComponentClickableFlag = true;

                    hide();

                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            }
        });

        // add view!!
        bottomArea.addView(confirmButton);
        bottomArea.addView(getRuler(1));
        bottomArea.addView(cancelButton);

        mBottomContainer.addView(bottomArea);
    }

    /**
     * Clearing first removes the loading text that show added, then stacks title, ruler, list,
     * ruler and buttons. Only the loaded callback calls this, and only while the dialog is SHOWED.
     */
    private void addUI() {

        mDialogContainer.removeAllViews();

        mDialogContainer.addView(mTitleContainer);
        mDialogContainer.addView(getRuler(0));
        mDialogContainer.addView(mContentsContainer);
        mDialogContainer.addView(getRuler(0));
        mDialogContainer.addView(mBottomContainer);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mBackground != null) {
            mBackground.layout(0, 0, r - l, b - t);
        }
        if (mDialogContainer != null) {
            int containerWidth = dialogWidth;
            int containerHeight = dialogHeight;
            int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(containerWidth, MeasureSpec.EXACTLY);
            int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(containerHeight, MeasureSpec.EXACTLY);
            mDialogContainer.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            mDialogContainer.layout((r - containerWidth) / 2, (b - containerHeight) / 2, r - (r - containerWidth) / 2, b - (b - containerHeight) / 2);
        }
    }

    /**
     * Placeholder shown while the data thread builds the contents; addUI removes it with
     * removeAllViews.
     */
    private void showLoading() {
        TextView textView = new TextView(mContext);
        textView.setText("Loading ...");
        textView.setTextSize(20f);
        textView.setTextColor(0x8800ffff);
        textView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        textView.setLayoutParams(lp);
        mDialogContainer.addView(textView);
    }

    /**
     * Closes the dialog from code and reports onCancel without checking uiComponentClickableFlag
     * and without changing clickConfirm.
     */
    public void cancel() {
        hide();
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Final teardown, reached from the destroyed callback: disposes each AppPage directly under
     * listPage, then drops the DataLoader's references and the loader itself.
     */
    private void destroy() {

        if (listPage != null)
            for (int i = 0; i < listPage.getChildCount(); i++) {
                View child = listPage.getChildAt(i);
                if (child instanceof AppPage) {
                    ((AppPage) child).dispose();
                }

            }

        mdataLoader.destroy();
        mdataLoader = null;

        if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
            Log.d(TAG, "CustomChoiceDialog::destroy()");
    }

    /**
     * Uses the last touch point recorded by MainWindow, so the panel grows out of the spot that
     * was tapped.
     */
    public void show() {
        if (visibilityStatus != VisibilityType.SHOWED)
            show(MainWindow.getTouchX(), MainWindow.getTouchY());
    }


    /**
     * Calls made while already SHOWED are ignored. The touch point is converted to panel-relative
     * coordinates as the showAnim pivot and is saved in bak_x and bak_y, so hide shrinks the panel
     * toward the same spot. Each showing gets a new DataLoader.
     */
    public void show(float x, float y) {
        if (visibilityStatus == VisibilityType.SHOWED) {
            return;
        } else {
            uiComponentClickableFlag = false;

            visibilityStatus = VisibilityType.SHOWED;
            setVisibility(View.VISIBLE);
            bringToFront();
            showLoading();

            showAnim(x - mDialogContainer.getLeft(), y - mDialogContainer.getTop());

            bak_x = x;
            bak_y = y;

            mdataLoader = new DataLoader();
            onShowed();
        }
    }


    /**
     * Marks the dialog HIDDEN at once, so repeated calls and pending loaded callbacks see the new
     * state; the panel is emptied and the loader torn down only when the hide animation ends.
     */
    public void hide() {
        if (visibilityStatus != VisibilityType.HIDDEN) {
            visibilityStatus = VisibilityType.HIDDEN;
            hideAnim(bak_x - mDialogContainer.getLeft(), bak_y - mDialogContainer.getTop());
        }
    }

    /**
     * Reports the dialog's own state rather than the View's visibility, so it turns false as soon
     * as hide starts, before the animation finishes.
     */
    @Override
    public boolean isShown() {
        return visibilityStatus == VisibilityType.SHOWED;
    }

    /**
     * Registers the loaded callback on the current loader before starting the load, so the
     * callback is in place when the message arrives.
     */
    private void onShowed() {

        if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
            Log.d(TAG, "CustomChoiceDialog::onShowed()");

        mdataLoader.setDataLoaderLoadedListener(new DataLoaderLoadedListener() {

            @Override
            public void onDataLoaded() {
                if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
                    Log.d(TAG, "CustomChoiceDialog::onDataLoaded() visibilityStatus = " + visibilityStatus);
                // If hide ran while the contents were being built, the built views are not
                // inserted.
                if (visibilityStatus == CustomChoiceDialog.VisibilityType.SHOWED) {
                    mdataLoader.setDataLoadedFlag(true);
                    addUI();
                }
            }
        });

        mdataLoader.startLoadingData();
    }

    /**
     * Clears the loaded flag and requests teardown. The destroyed callback calls destroy only
     * while the dialog is HIDDEN, so if the dialog was shown again before that callback arrives,
     * destroy is skipped.
     */
    private void onHidden() {

        if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
            Log.d(TAG, "CustomChoiceDialog::onHidden()");

        mdataLoader.setDataLoaderDestroyedListener(new DataLoaderDestroyedListener() {

            @Override
            public void onDataDestroyed() {
                if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
                    Log.d(TAG, "CustomChoiceDialog::onDataDestroyed() visibilityStatus = " + visibilityStatus);
                if (visibilityStatus == CustomChoiceDialog.VisibilityType.HIDDEN) {
                    destroy();
                }
            }
        });

        mdataLoader.setDataLoadedFlag(false);
        mdataLoader.startDestroyingData();
    }

    /**
     * Fades the background in while the panel fades in and scales from 0.3 to full size about the
     * given pivot, both over ANIMATION_TIME with linear timing; the start and end callbacks are
     * forwarded to animationListener.
     */
    private void showAnim(float x, float y) {
        PropertyValuesHolder alp = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.0f);
        ObjectAnimator animOne = ObjectAnimator.ofPropertyValuesHolder(mBackground, alp);

        PropertyValuesHolder scaX = PropertyValuesHolder.ofFloat("scaleX", 0.3f, 1f);
        PropertyValuesHolder scaY = PropertyValuesHolder.ofFloat("scaleY", 0.3f, 1f);

        mDialogContainer.setPivotX(x);
        mDialogContainer.setPivotY(y);

        ObjectAnimator animTwo = ObjectAnimator.ofPropertyValuesHolder(mDialogContainer, alp, scaX, scaY);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animTwo, animOne);

        animSet.setDuration(ANIMATION_TIME);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                if (animationListener != null) {
                    animationListener.onShowAnimationEnd();
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                if (animationListener != null) {
                    animationListener.onShowAnimationStart();
                }
            }
        });
    }

    /**
     * Pivot from the most recent show, reused by hide; 0 before any show.
     */
    private float bak_x = 0f;
    private float bak_y = 0f;

    /**
     * Reverse of showAnim. At the end it restores this view's alpha, hides the view and empties
     * the panel. It then calls onHideAnimationEnd once and clears animationListener, so a later
     * showing needs a new listener, and finally starts the data teardown.
     */
    private void hideAnim(float x, float y) {
        PropertyValuesHolder alp = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0f);
        ObjectAnimator animOne = ObjectAnimator.ofPropertyValuesHolder(mBackground, alp);

        PropertyValuesHolder scaX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.3f);
        PropertyValuesHolder scaY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.3f);

        mDialogContainer.setPivotX(x);
        mDialogContainer.setPivotY(y);

        ObjectAnimator animTwo = ObjectAnimator.ofPropertyValuesHolder(mDialogContainer, alp, scaX, scaY);

        AnimatorSet animSet = new AnimatorSet();
        animSet.playTogether(animTwo, animOne);

        animSet.setDuration(ANIMATION_TIME);
        animSet.setInterpolator(new LinearInterpolator());
        animSet.start();
        animSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.d("hideAnim", "hideAnim animation end");
                visibilityStatus = VisibilityType.HIDDEN;
                setAlpha(1f);
                setVisibility(View.INVISIBLE);
                CustomChoiceDialog.this.mDialogContainer.removeAllViews();
                if (animationListener != null) {
                    animationListener.onHideAnimationEnd();
                    animationListener = null;
                }
                onHidden();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                Log.d("hideAnim", "hideAnim animation start");
                if (animationListener != null) {
                    animationListener.onHideAnimationStart();
                }
            }
        });

    }

    public interface CustomChoiceDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Empty implementations, so a caller can override just one of the two callbacks.
     */
    public static class CustomChoiceDialogListenerAdapter implements CustomChoiceDialogListener {

        @Override
        public void onConfirm() {

        }

        @Override
        public void onCancel() {

        }
    }

    /**
     * Flattens the per-page lists into one list, keeping only items whose isHidden equals the
     * NOT_HIDDEN ordinal, then sorts it in place alphabetically; an empty page list yields an
     * empty list.
     */
    private ArrayList<ItemData> switchData(List<List<ItemData>> dataList) {
        ArrayList<ItemData> arrayList = new ArrayList<ItemData>();
        for (int i = 0; i < dataList.size(); i++) {
            List<ItemData> datas = dataList.get(i);
            for (int j = 0; j < datas.size(); j++) {
                if (datas.get(j).isHidden == ConstVal.HiddenState.NOT_HIDDEN.ordinal()) {
                    arrayList.add(datas.get(j));
                }

            }
        }
        sortList(arrayList);
        return arrayList;
    }

    private void sortList(List<ItemData> datas) {
        Collections.sort(datas, new CustomComparator(mContext, DrawerTab.DrawerLayoutType.LIST_LAYOUT_ALPHABET));
    }

    public boolean isClickConfirm() {
        return clickConfirm ;
    }

    /**
     * Null until the first confirm click; after that it holds the list that ListPage returned at
     * that click.
     */
    public ArrayList<ItemData> getChoicedItemData() {
        return selectItems ;
    }

    public String getFolderName() {
        return folderName;
    }

    /**
     * Sets the count outright and redraws the title. In folder mode the title uses folderName, so
     * a renamed folder keeps its new name. Example: a count of 3 with 12 allowed shows the name
     * followed by (3/12).
     */
    public void updateChoiceCounts(int count) {
        mChoiceCounts = count;
        if (titleNameId == R.string.editableMode_add_apps) {
            title.setText(mContext.getResources().getText(titleNameId) + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
        } else if (titleNameId == R.string.folder_name) {
            title.setText(folderName + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
        } else {
            title.setText(mContext.getResources().getString(R.string.customTab_hasSelected) + " " + mChoiceCounts);
        }
    }

    /**
     * Steps the count by one. Example: with 2 picked, isAdd true gives 3 and, in add-apps mode
     * with 12 allowed, a title ending in (3/12).
     */
    public void updateChoiceCounts(boolean isAdd) {
        mChoiceCounts = isAdd ? mChoiceCounts + 1 : mChoiceCounts - 1;
        if (titleNameId == R.string.editableMode_add_apps) {
            title.setText(mContext.getResources().getText(titleNameId) + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
        } else if (titleNameId == R.string.folder_name) {
            title.setText(folderName + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
        } else {
            title.setText(mContext.getResources().getString(R.string.customTab_hasSelected) + " " + mChoiceCounts);
        }
    }

    public int getChoiceCounts() {
        return mChoiceCounts;
    }

    private boolean needCheckSelected = false;
    private List<List<ItemData>> mPageDataList = null;

    /**
     * Only records the pages and sets a flag; the marks are applied after createUI in the loading
     * runnable, so this must be called before show starts the load to take effect for that
     * showing.
     */
    public void checkSelected(List<List<ItemData>> pageDataList) {
        this.needCheckSelected = true;
        this.mPageDataList = pageDataList;
    }

    /**
     * Any exception from ListPage.checkSelected is logged and dropped, so the loading runnable
     * still goes on to post its result.
     */
    private void checkSelected() {
        try {
            listPage.checkSelected(mPageDataList);
        } catch (Exception e) {
            Log.e("checkSelected", "check selected item error");
        }
    }

    private enum VisibilityType {
        SHOWED, HIDDEN, NONE
    }

    /**
     * Built with the default Handler constructor, so it runs on the thread that built the dialog.
     * The data thread sends 5 when loading ends and 6 when teardown ends, and each message acts on
     * whatever loader mdataLoader holds when it is handled.
     */
    private Handler onDataLoadRunnableClosed = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 5:
                    // For 5 the listener runs before the task is reset to NONE; for 6 the reset
                    // comes first, so destroy runs with the loader already idle.
                    mdataLoader.onDataLoaded();
                    mdataLoader.setCurrentTask(ConstVal.DataLoaderTaskType.NONE);
                    break;
                case 6:
                    mdataLoader.setCurrentTask(ConstVal.DataLoaderTaskType.NONE);
                    mdataLoader.onDataDestroyed();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public interface DataLoaderLoadedListener {
        void onDataLoaded();
    }

    public interface DataLoaderDestroyedListener {
        void onDataDestroyed();
    }

    /**
     * Serialises build and teardown on one worker looper using currentTask, the job now running,
     * and nextTask, a job queued behind it. A request matching the running job cancels any queued
     * opposite job; a request opposite to it is queued, and the running job starts it when it
     * ends. Example: show followed by an early hide posts the build and queues DATA_DESTROY; the
     * build runnable then posts the teardown instead of reporting loaded, so addUI never runs.
     */
    private class DataLoader {
        private ConstVal.DataLoaderTaskType currentTask = ConstVal.DataLoaderTaskType.NONE;
        private ConstVal.DataLoaderTaskType nextTask = ConstVal.DataLoaderTaskType.NONE;
        private Handler dataLoadThread;
        private Runnable loadingDataRunnable;
        private Runnable destroyingDataRunnable;
        private DataLoaderLoadedListener loadedListener;
        private DataLoaderDestroyedListener destroyedListener;

        private boolean dataLoadedFlag = false;

        public DataLoader() {

            if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
                Log.d(TAG, "DataLoader::DataLoader()");

            createDataLoadThread();
            createDataLoadingRunnable();
            createDataDestroyingRunnable();

        }

        /**
         * Drops the listeners, runnables and handler reference; the dialog discards the loader
         * right after this.
         */
        public void destroy() {

            loadedListener = null;
            destroyedListener = null;
            loadingDataRunnable = null;
            destroyingDataRunnable = null;
            dataLoadThread = null;

        }

        public void setDataLoaderLoadedListener(DataLoaderLoadedListener newListener) {

            loadedListener = newListener;
        }

        public void setDataLoaderDestroyedListener(DataLoaderDestroyedListener newListener) {

            destroyedListener = newListener;
        }

        public void setDataLoadedFlag(boolean isLoaded) {
            dataLoadedFlag = isLoaded;
        }

        public boolean getDataLoadedFlag() {
            return dataLoadedFlag;
        }

        public void setCurrentTask(ConstVal.DataLoaderTaskType type) {
            if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
                Log.d(TAG, "DataLoader::setCurrentTask(ConstVal.DataLoaderTaskType type) type = " + type);

            if (currentTask != type) {
                currentTask = type;
            }
        }

        public void startLoadingData() {

            if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
                Log.d(TAG, "DataLoader::startLoadingData() currentTask = " + currentTask + " | nextTask = " + nextTask);

            // NONE starts a build. DATA_LOAD drops any queued teardown, since the build already
            // running covers this request. DATA_DESTROY queues a build to follow the teardown.
            switch (currentTask) {
                case NONE:
                    currentTask = ConstVal.DataLoaderTaskType.DATA_LOAD;
                    dataLoadThread.post(loadingDataRunnable);
                    break;
                case DATA_LOAD:
                    nextTask = ConstVal.DataLoaderTaskType.NONE;
                    break;

                case DATA_DESTROY:
                    if (nextTask != ConstVal.DataLoaderTaskType.DATA_LOAD) {
                        nextTask = ConstVal.DataLoaderTaskType.DATA_LOAD;
                    }
                    break;

            }
        }

        public void startDestroyingData() {

            if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
                Log.d(TAG, "DataLoader::startDestroyingData() currentTask = " + currentTask + " | nextTask = " + nextTask);

            // Mirror of startLoadingData: NONE starts a teardown, DATA_LOAD queues one after the
            // build, and DATA_DESTROY drops any queued build.
            switch (currentTask) {
                case NONE:
                    currentTask = ConstVal.DataLoaderTaskType.DATA_DESTROY;
                    dataLoadThread.post(destroyingDataRunnable);
                    break;
                case DATA_LOAD:
                    if (nextTask != ConstVal.DataLoaderTaskType.DATA_DESTROY) {
                        nextTask = ConstVal.DataLoaderTaskType.DATA_DESTROY;
                    }
                    break;
                case DATA_DESTROY:
                    nextTask = ConstVal.DataLoaderTaskType.NONE;
                    break;
            }
        }

        private void createDataLoadThread() {

            if (dataLoadThread == null) {
                // Posts go to the looper of the launcher's data handler thread, reached by casting
                // the Context to LauncherApplication.
                dataLoadThread = new Handler(((LauncherApplication) mContext).getLauncher().getDataHandlerThread().getLooper());
            }

        }

        private void createDataLoadingRunnable() {

            if (loadingDataRunnable == null) {
                loadingDataRunnable = new Runnable() {

                    @Override
                    public void run() {

                        if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
                            Log.d(TAG, "DataLoader::loadingDataRunnable.run() currentTask = " + currentTask + " | nextTask = " + nextTask);

                        try {
                            // Exceptions from the build are printed and swallowed, so the runnable
                            // still reports back and currentTask does not stay at DATA_LOAD.
                            createUI();

                            if (needCheckSelected) {
                                checkSelected();
                                needCheckSelected = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Without a queued teardown, the dialog's handler is told the build has
                        // ended. With one, the teardown is chained on this same thread and the
                        // loaded report is skipped.
                        if (nextTask != ConstVal.DataLoaderTaskType.DATA_DESTROY) {
                            Message msg = new Message();
                            msg.what = 5;
                            msg.setTarget(onDataLoadRunnableClosed);
                            msg.sendToTarget();
                        } else {
                            dataLoadThread.post(destroyingDataRunnable);
                            currentTask = ConstVal.DataLoaderTaskType.DATA_DESTROY;
                            nextTask = ConstVal.DataLoaderTaskType.NONE;
                        }
                    }

                };
            }
        }

        private void createDataDestroyingRunnable() {

            if (destroyingDataRunnable == null) {
                destroyingDataRunnable = new Runnable() {

                    @Override
                    public void run() {

                        if (ConstVal.DEBUG_CHOICE_APP_DIALOG)
                            Log.d(TAG, "DataLoader::destroyingDataRunnable.run() currentTask = " + currentTask + " | nextTask = " + nextTask);

                        // Without a queued build, the dialog's handler is told the teardown has
                        // ended; with one, the build is chained here and currentTask moves to
                        // DATA_LOAD.
                        if (nextTask != ConstVal.DataLoaderTaskType.DATA_LOAD) {
                            Message msg = new Message();
                            msg.what = 6;
                            msg.setTarget(onDataLoadRunnableClosed);
                            msg.sendToTarget();
                        } else {
                            dataLoadThread.post(loadingDataRunnable);
                            currentTask = ConstVal.DataLoaderTaskType.DATA_LOAD;
                            nextTask = ConstVal.DataLoaderTaskType.NONE;
                        }

                    }

                };
            }

        }

        public void onDataLoaded() {

            if (loadedListener != null) {
                loadedListener.onDataLoaded();
            }
        }

        public void onDataDestroyed() {

            if (destroyedListener != null) {
                destroyedListener.onDataDestroyed();
            }
        }
    }


    public interface CustomChoiceDialogAnimationListener {
        void onShowAnimationStart();

        void onShowAnimationEnd();

        void onHideAnimationStart();

        void onHideAnimationEnd();

    }
}
