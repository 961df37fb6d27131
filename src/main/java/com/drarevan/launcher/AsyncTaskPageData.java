package com.drarevan.launcher;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * One unit of work of AppsCustomizeAsyncTask: the widget previews of a page,
 * made in the background and applied on the UI thread.
 */
class AsyncTaskPageData {

	ArrayList<Bitmap> generatedImages;
	AsyncTaskCallback doInBackgroundCallback;
	AsyncTaskCallback postExecuteCallback;

	AsyncTaskPageData(AsyncTaskCallback doInBackground, AsyncTaskCallback postExecute) {
		generatedImages = new ArrayList<Bitmap>();
		doInBackgroundCallback = doInBackground;
		postExecuteCallback = postExecute;
	}

	/**
	 * Drops the references to the previews; they are recycled only when the task was cancelled,
	 * otherwise the widget items show them.
	 */
	void cleanup(boolean cancelled) {
		if (cancelled) {
			for (Bitmap b : generatedImages) {
				b.recycle();
			}
		}
		generatedImages.clear();
	}
}
