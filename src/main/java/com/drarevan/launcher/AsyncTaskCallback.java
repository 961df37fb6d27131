/*
 * Work step that AppsCustomizeAsyncTask runs on one page's data, given the running task.
 */
package com.drarevan.launcher;

interface AsyncTaskCallback {
    void run(AppsCustomizeAsyncTask task, AsyncTaskPageData data);
}
