/*
 * Builds a dialog entirely in code that lets the user pick apps from an AddappPage. It shows a
 * title with a "(chosen/allowed)" counter, the page in the middle, and confirm/cancel buttons at
 * the bottom. Callers must call setInfo before initUI, because initUI builds the page from the
 * list stored at that moment. updateChoiceCounts refreshes the counter in the title and needs
 * initUI to have run first. When the title is the folder-name string, an inline editor can rename
 * the folder shown in the title. After the dialog closes, callers read the result through
 * getChoicedItemDate and getFolderName.
 */
package com.drarevan.launcher.addappsDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarevan.launcher.ItemData;
import com.drarevan.launcher.LConfig;
import com.drarevan.launcher.MainWindow;
import com.drarevan.launcher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The whole view tree is created in initUI. Several LayoutParams are kept in fields so their sizes
 * and margins can be set after the views are added.
 */
public class DialogChoiceAddedApps extends Dialog {
	private ImageView backgroudView;
	
	private RelativeLayout mTitleContainer;
	private RelativeLayout.LayoutParams titleLP;
	
	private RelativeLayout mContentsContainer;
	private RelativeLayout.LayoutParams contentLP;
	
	private RelativeLayout mBottomContainer;
	private RelativeLayout.LayoutParams bottomLP;
	
	private RelativeLayout mDialogContainer;
	
	private ImageView mTitleBg;
	
	private AddappPage page = null;

	private Context mContext;
	
	/**
	 * Nested item lists set by setInfo and handed to the AddappPage constructor in initUI.
	 */
	private List<List<ItemData>> allappDataList;

	/**
	 * The allowed count and the current count appear in the title as
	 * "(mChoiceCounts/mTotleAllowCounts)".
	 */
	private int mTotleAllowCounts = 0;
	private int mChoiceCounts = 0;
	private String folderName;
	/**
	 * Reset to an empty list by initUI and replaced only by the confirm button, so after cancel or
	 * an outside tap it stays empty.
	 */
	private ArrayList<ItemData> selectItems;
	private TextView title;
	/**
	 * Chooses the title text and decides whether the folder-rename controls are built.
	 */
	private int titleNameId;
	/**
	 * Stored only so it can be forwarded to page.setContainer.
	 */
	private boolean mcontrolCounts = false;
	
	private RelativeLayout mEditFolderContainer;
	private EditText mEditFolderText;
	private ImageView mFolderCover;
	private Button mFolderRightButton;
	private ImageView mFolderLeftButton;
	private Button mFolderOkButton;
	private RelativeLayout.LayoutParams editFolderCLp;
	RelativeLayout.LayoutParams editFolderLp;
	RelativeLayout.LayoutParams rightButtonLp;
	RelativeLayout.LayoutParams okButtonLp;
	RelativeLayout.LayoutParams leftButtonLp;
	private RelativeLayout.LayoutParams coverLp;
	
	private static final int FONT_SIZE = 12;
	
	public DialogChoiceAddedApps(Context context, int theme) {
		super(context, theme);
		mContext = context;
	}

	/**
	 * Stores the caller's list reference, replacing any earlier one; it has effect only if called
	 * before initUI.
	 */
	public void setInfo(List<List<ItemData>> dataList){
		if(allappDataList != null && !allappDataList.isEmpty()){
			allappDataList = null;
		}
		allappDataList = dataList;
	}

	/**
	 * Calling this again rebuilds every view and clears the previous selection and count.
	 */
	public void initUI(int titleName, int totleAllowSize, boolean controlCounts) {
		mTotleAllowCounts = totleAllowSize;
		titleNameId = titleName;
		mcontrolCounts = controlCounts;
		selectItems = new ArrayList<ItemData>();
		mChoiceCounts = 0;
		// The dialog is 96% of the screen width, e.g. 1080 px gives (int)1036.8 = 1036.
		int containerWidth = (int) (MainWindow.getScreenWidth() * 0.96);
		mDialogContainer = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams containerLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mDialogContainer.setLayoutParams(containerLP);

		backgroudView = new ImageView(mContext);
		LinearLayout.LayoutParams bgLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		backgroudView.setLayoutParams(bgLP);
		backgroudView.setBackgroundResource(R.drawable.folder_window_bg_9);
		mDialogContainer.addView(backgroudView);
		// The paddings come from the built-in nine-patch background and are read before any theme
		// drawable replaces it. They inset the title, content and bottom areas inside the frame.
		final int imagePaddingTop = backgroudView.getPaddingTop();
		final int imagePaddingLeft = backgroudView.getPaddingLeft();
		final int imagePaddingRight = backgroudView.getPaddingRight();
		final int imagePaddingBottom = backgroudView.getPaddingBottom();
		// Most heights and margins below are scaled from this value.
		final int titleHeight = LConfig.FolderView.folderTitleHeight;

		mTitleContainer = new RelativeLayout(mContext);
		titleLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		mTitleContainer.setLayoutParams(titleLP);

		mTitleBg = new ImageView(mContext);
		RelativeLayout.LayoutParams titleBgLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		mTitleBg.setLayoutParams(titleBgLP);
		mTitleBg.setBackgroundResource(R.drawable.folder_window_title);
		mTitleContainer.addView(mTitleBg);
		
		// A theme drawable, when present, overrides each built-in background; otherwise the
		// resource is set again.
		if (MainWindow.themeMaps != null) {
			Drawable bg_dra = MainWindow.themeMaps.get("folder_window_bg");
			if (bg_dra != null) {
				backgroudView.setBackgroundDrawable(bg_dra);
			}else {
				backgroudView.setBackgroundResource(R.drawable.folder_window_bg_9);
			}
			
			Drawable title_dra = MainWindow.themeMaps.get("folder_window_title");
			if (title_dra != null) {
				mTitleBg.setBackgroundDrawable(title_dra);
			}else {
				mTitleBg.setBackgroundResource(R.drawable.folder_window_title);
			}
		}

		mContentsContainer = new RelativeLayout(mContext);
		contentLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mContentsContainer.setLayoutParams(contentLP);

		mBottomContainer = new RelativeLayout(mContext);
		bottomLP = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				imagePaddingBottom);
		mBottomContainer.setLayoutParams(bottomLP);

		title = new TextView(mContext);
		RelativeLayout.LayoutParams titleAreaLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		title.setLayoutParams(titleAreaLP);
		title.setTextColor(Color.WHITE);
		title.setTextSize(16);
		title.setSingleLine();
		title.setEllipsize(TextUtils.TruncateAt.END);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTypeface(Typeface.DEFAULT_BOLD);
		// Both known title ids get the same "name (0/allowed)" text; any other id leaves the title
		// text unset.
		if (titleNameId == R.string.editableMode_add_apps) {
			title.setText(mContext.getResources().getText(titleNameId) + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
		} else if(titleNameId == R.string.folder_name){
			title.setText(mContext.getResources().getText(titleNameId) + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
		}
		
		if (titleNameId == R.string.folder_name) {
			// The folder name starts as the resource text; for any other title it stays null, and
			// getFolderName returns null.
			folderName = mContext.getResources().getText(titleNameId).toString();
			mEditFolderContainer = new RelativeLayout(mContext);
			editFolderCLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			mEditFolderContainer.setLayoutParams(editFolderCLp);
			mEditFolderContainer.setVisibility(android.view.View.INVISIBLE);
			
			mFolderCover = new ImageView(mContext);
			// Alpha 128 in the top byte with zero RGB gives a half-transparent black.
			mFolderCover.setBackgroundColor((128) << 24);
			coverLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			mFolderCover.setLayoutParams(coverLp);
			mFolderCover.setVisibility(android.view.View.INVISIBLE);
			mFolderCover.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			
			mEditFolderText = new EditText(mContext);
			mEditFolderText.setTextSize(FONT_SIZE);
			mEditFolderText.setTypeface(Typeface.DEFAULT_BOLD);
			mEditFolderText.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
			editFolderLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			mEditFolderText.setLayoutParams(editFolderLp);
			
			mFolderLeftButton = new ImageView(mContext);
			leftButtonLp = new RelativeLayout.LayoutParams(-2, -2);
			mFolderLeftButton.setLayoutParams(leftButtonLp);
			mFolderLeftButton.setBackgroundResource(R.drawable.folder_edit);
			// Toggles rename mode. Opening it shows the editor, hides the title background and the
			// cross button, and pre-fills and selects the current name before requesting the
			// keyboard. A second tap closes the editor without saving and hides the keyboard.
			mFolderLeftButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

					if (mEditFolderContainer.getVisibility() != android.view.View.VISIBLE) {
						mEditFolderContainer.setVisibility(android.view.View.VISIBLE);
						mFolderCover.setVisibility(android.view.View.VISIBLE);
						mFolderRightButton.setVisibility(android.view.View.INVISIBLE);
						mTitleBg.setVisibility(android.view.View.INVISIBLE);
						mEditFolderText.setText(folderName);
						mEditFolderText.selectAll();
						imm.showSoftInput(mEditFolderText, 0); 
					} else {
						mEditFolderContainer.setVisibility(android.view.View.INVISIBLE);
						mFolderCover.setVisibility(android.view.View.INVISIBLE);
						mFolderRightButton.setVisibility(android.view.View.VISIBLE);
						mTitleBg.setVisibility(android.view.View.VISIBLE);
						imm.hideSoftInputFromWindow(mEditFolderText.getWindowToken(), 0);
					}
				}
			});
			// Swaps in the hover image while the button is pressed; returning false lets the click
			// listener still fire.
			mFolderLeftButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mFolderLeftButton.setBackgroundResource(R.drawable.folder_edit_hover);
						break;
					case MotionEvent.ACTION_UP:
						mFolderLeftButton.setBackgroundResource(R.drawable.folder_edit);
						break;
					}
					return false;
				}
			});
			mFolderRightButton = new Button(mContext);
			rightButtonLp = new RelativeLayout.LayoutParams(-2, -2);
			mFolderRightButton.setLayoutParams(rightButtonLp);
			mFolderRightButton.setBackgroundResource(R.drawable.folder_cross);
			mFolderRightButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
			mFolderRightButton.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						mFolderRightButton.setBackgroundResource(R.drawable.folder_cross_hover);
						break;
					case MotionEvent.ACTION_UP:
						mFolderRightButton.setBackgroundResource(R.drawable.folder_cross);
						break;
					}
					return false;
				}
			});
			mFolderOkButton = new Button(mContext);
			okButtonLp = new RelativeLayout.LayoutParams(-2, -2);
			mFolderOkButton.setLayoutParams(okButtonLp);
			mFolderOkButton.setText(R.string.button_ok);
			mFolderOkButton.setTextSize(FONT_SIZE);
			mFolderOkButton.setTypeface(Typeface.DEFAULT_BOLD);
			mFolderOkButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The name is accepted if any character is not a plain space. For example, "
					// " keeps the old name, while " A" is stored as " A", spaces included. Setting
					// i to the length ends the loop after the first match.
					String text = mEditFolderText.getText().toString();
					// Accept the new name only if it has a non-space character
					for (int i = 0; i < text.length(); i++) {
						if (text.charAt(i) != ' ') {
							folderName = text;
							title.setText(
									folderName +
									" (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
							i = text.length();
						}
					}
					// The editor closes whether or not the new name was accepted.
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					mEditFolderContainer.setVisibility(android.view.View.INVISIBLE);
					mFolderCover.setVisibility(android.view.View.INVISIBLE);
					mFolderRightButton.setVisibility(android.view.View.VISIBLE);
					mTitleBg.setVisibility(android.view.View.VISIBLE);
					imm.hideSoftInputFromWindow(mEditFolderText.getWindowToken(), 0);
				}
			});
			mEditFolderContainer.addView(mEditFolderText);
			mEditFolderContainer.addView(mFolderOkButton);
			
			mTitleContainer.addView(mFolderLeftButton);
			mTitleContainer.addView(title);
			mTitleContainer.addView(mEditFolderContainer);
			
			// Sizes scale with titleHeight; e.g. 60 gives a 36x36 edit button, a 30x30 cross and a
			// 120x54 OK button.
			leftButtonLp.width = (int)(titleHeight * 0.6);
			leftButtonLp.height = (int)(titleHeight * 0.6);
			rightButtonLp.width = (int)(titleHeight * 0.5);
			rightButtonLp.height = (int)(titleHeight * 0.5);
			editFolderCLp.width = containerWidth;
			editFolderLp.height = titleHeight;
			okButtonLp.width = titleHeight * 2;
			okButtonLp.height = (int)(titleHeight * 0.9);
			
			final float rate = 0.9f;
			// Pushes the edit button to the right end of the title row. The title container is
			// already inset by imagePaddingLeft, so both paddings and 5 px are subtracted.
			leftButtonLp.leftMargin = containerWidth - leftButtonLp.width	- imagePaddingRight - imagePaddingLeft - 5;
			// Centers the button vertically within 90% of the title height, e.g. (54 - 36) / 2 =
			// 9.
			leftButtonLp.topMargin = (int)(titleHeight * rate - leftButtonLp.height) / 2;

			rightButtonLp.leftMargin = containerWidth - rightButtonLp.width - imagePaddingRight;
			rightButtonLp.topMargin = (int)(imagePaddingTop * rate - leftButtonLp.height) / 2;
			
			// Right-aligns the OK button; the text field then fills the space to its left, less 15
			// px.
			okButtonLp.leftMargin = (int)(MainWindow.getScreenWidth() * 0.96) - okButtonLp.width - imagePaddingRight - imagePaddingLeft;
			// Centers the OK button within 95% of the title height, e.g. (57 - 54) / 2 = 1 when
			// titleHeight is 60.
			okButtonLp.topMargin = (int)((titleHeight * 0.95) - okButtonLp.height) / 2;
			
			editFolderLp.leftMargin = 0;
			editFolderLp.height = okButtonLp.height;
			editFolderLp.width = okButtonLp.leftMargin - editFolderLp.leftMargin - 15;
			editFolderLp.topMargin = okButtonLp.topMargin;
			
			coverLp.topMargin = imagePaddingTop + titleHeight;
			coverLp.leftMargin = 0;
			coverLp.height = imagePaddingTop / 2;
			coverLp.width = (int)(MainWindow.getScreenWidth() * 0.96) - imagePaddingLeft - okButtonLp.width - imagePaddingRight - 5;
		} else {
			mTitleContainer.addView(title);
		}

		// The page receives this dialog, the allowed count and the control flag, so it can refer
		// back to the dialog.
		page = new AddappPage(mContext, allappDataList);
		page.setContainer(this, mTotleAllowCounts, mcontrolCounts);
		// The content height is 70% of the screen height minus the top padding and 1.25 times the
		// bottom padding.
		LinearLayout.LayoutParams contentsAreaLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				(int) (MainWindow.getScreenHeight() * (0.7)) - imagePaddingTop
						- imagePaddingBottom * 5 / 4);
		page.setLayoutParams(contentsAreaLP);
		mContentsContainer.addView(page);

		LinearLayout bottomArea = new LinearLayout(mContext);
		LinearLayout.LayoutParams bottomAreaLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);
		bottomArea.setLayoutParams(bottomAreaLP);
		bottomArea.setGravity(Gravity.CENTER_HORIZONTAL);

		// Each button is half the inner width, so the two share the bottom row.
		LinearLayout.LayoutParams buttonLP = new LinearLayout.LayoutParams(
				(int) ((MainWindow.getScreenWidth() * 0.96 - imagePaddingLeft - imagePaddingRight) / 2),
				titleHeight);
		// A negative margin lifts both buttons by a fifth of titleHeight.
		buttonLP.topMargin = -titleHeight/5;
		Button confirmButton = new Button(mContext);
		confirmButton.setText(R.string.button_confirm);
		confirmButton.setLayoutParams(buttonLP);

		Button cancelButton = new Button(mContext);
		cancelButton.setText(R.string.button_cancel);
		cancelButton.setLayoutParams(buttonLP);

		// Both buttons end in cancel(), so callers tell confirm from cancel only through
		// getChoicedItemDate.
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectItems = page.getChoicedItemDate();
				DialogChoiceAddedApps.this.cancel();
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				DialogChoiceAddedApps.this.cancel();
			}
		});

		bottomArea.addView(confirmButton);
		bottomArea.addView(cancelButton);
		mBottomContainer.addView(bottomArea);

		mDialogContainer.addView(mTitleContainer);
		mDialogContainer.addView(mContentsContainer);
		mDialogContainer.addView(mBottomContainer);
		setContentView(mDialogContainer);

		// These LayoutParams objects are already attached to their views, so changing them after
		// setContentView still takes effect at the first layout pass.
		titleLP.leftMargin = imagePaddingLeft;
		titleLP.topMargin = imagePaddingTop;
		titleLP.height = titleHeight;
		titleLP.rightMargin = imagePaddingRight;
		
		titleAreaLP.height = (int)(titleHeight * 0.9);
		titleAreaLP.leftMargin = 5;
		// Leaves room for the buttons. For example, width 1036, titleHeight 60 and paddings of 20
		// give (1036 - 120 - 40) * 0.9 = 788 px.
		titleAreaLP.width = (int)((containerWidth - titleHeight * 2 - imagePaddingRight - imagePaddingLeft) * 0.9);
		
		// The content starts just below the title row and ends one title height above the bottom
		// inset.
		contentLP.topMargin = imagePaddingTop + titleHeight;
		contentLP.leftMargin = imagePaddingLeft;
		contentLP.rightMargin = imagePaddingRight;
		contentLP.bottomMargin = imagePaddingBottom + titleHeight;
		
		bottomLP.leftMargin = 0;
		bottomLP.height = titleHeight;
		// The bottom bar's top sits one title height above the 70%-of-screen mark.
		bottomLP.topMargin = (int)(MainWindow.getScreenHeight() * (0.7)) - titleHeight;
		
		// An outside tap cancels like the cancel button, leaving the selection empty.
		setCanceledOnTouchOutside(true);
	}
	
	/**
	 * Returns the empty list made by initUI unless confirm replaced it with the page's selection.
	 */
	public ArrayList<ItemData> getChoicedItemDate() {
		return selectItems;
	}

	public String getFolderName() {
		return folderName;
	}

	/**
	 * Requires initUI to have run, since title is created there. The folder title uses the current
	 * folderName, so a rename survives count changes, while the add-apps title re-reads its
	 * resource string.
	 */
	public void updateChoiceCounts(int count){
		mChoiceCounts = count;
		if (titleNameId == R.string.editableMode_add_apps) {
			title.setText(mContext.getResources().getText(titleNameId) + " (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
		} else if(titleNameId == R.string.folder_name){
			title.setText(
					folderName +
					" (" + mChoiceCounts + "/" + mTotleAllowCounts + ")");
		}
	}

}
