package com.drarevan.launcher.util;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.drarevan.launcher.FolderViewContainer;

/**
 * Title editor of an open folder: BACK or the keyboard's action key ends the editing (the folder hides the
 * keyboard and takes the focus) instead of closing the folder.
 */
public class FolderEditText extends EditText {
	private FolderViewContainer mFolder;

	public FolderEditText(Context context) {
		super(context);
	}

	public void setFolder(FolderViewContainer folder) {
		mFolder = folder;
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && isFocused()) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				mFolder.dismissSoftInput();
			}
			return true;
		}
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	public void onEditorAction(int actionCode) {
		super.onEditorAction(actionCode);
		mFolder.dismissSoftInput();
	}
}
