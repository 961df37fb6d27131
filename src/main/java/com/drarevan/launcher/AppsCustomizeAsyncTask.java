/*
 * Runs a page's background callback off the UI thread and its post-execute callback on the UI
 * thread, passing the task itself to each callback. The page data is released with cleanup(true)
 * when the task is cancelled or recycled.
 */
package com.drarevan.launcher;

import android.os.AsyncTask;

class AppsCustomizeAsyncTask extends AsyncTask<AsyncTaskPageData, Void, AsyncTaskPageData> {

    private AsyncTaskPageData mData;

    AppsCustomizeAsyncTask() {
        super();
        mData = null;
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
    }

    // Only the first page data is processed.
    @Override
    protected AsyncTaskPageData doInBackground(AsyncTaskPageData... params) {
        if (params.length <= 0)
            return null;

        // The data is kept so that doRecycle can clean it up later.
        mData = params[0];
        if (!isCancelled()) {
            params[0].doInBackgroundCallback.run(this, params[0]);

        }
        // This value is returned even when the task is cancelled, in which case AsyncTask passes
        // it to onCancelled instead of onPostExecute.
        return params[0];
    }

    /*
     * onPostExecute accepts the return value of doInBackground.
     */
    @Override
    protected void onPostExecute(AsyncTaskPageData result) {
        if (result != null) {
            result.postExecuteCallback.run(this, result);
        }
    }

    public void doRecycle() {
        if (mData != null)
            mData.cleanup(true);
    }

    @Override
    protected void onCancelled(AsyncTaskPageData result) {
        super.onCancelled(result);
        if (result != null) {
            result.cleanup(true);
        }
    }
}
