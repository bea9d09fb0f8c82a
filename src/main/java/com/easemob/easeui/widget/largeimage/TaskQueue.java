/*
 * Runs background tasks one at a time on a single worker thread shared by every TaskQueue. Task
 * subclasses implement no-argument doInBackground and onPostExecute hooks, which the final
 * AsyncTask overrides call.
 */
package com.easemob.easeui.widget.largeimage;

import android.annotation.TargetApi;
import android.os.AsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class TaskQueue {
    /**
     * The executor is static, so tasks from all queues run serially in the order they were added.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();

    public void addTask(Task task) {
        if (task != null) {
            task.executeOnExecutor(executorService);
        }
    }

    public void cancelTask(Task task) {
        if (task != null) {
            // Passing true allows the worker thread to be interrupted if the task is already
            // running.
            task.cancel(true);
        }
    }

    static abstract class Task extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onCancelled() {
        }

        @Override
        @TargetApi(11)
        protected final void onCancelled(Void aVoid) {
            super.onCancelled(aVoid);
        }

        /**
         * Being final, this forwards to the no-argument hook and always yields null.
         */
        @Override
        protected final Void doInBackground(Void... params) {
            doInBackground();
            return null;
        }

        protected abstract void doInBackground();

        @Override
        protected final void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            onPostExecute();
        }

        /**
         * Runs on the main thread after doInBackground completes, unless the task was cancelled.
         */
        protected void onPostExecute() {
        }
    }

}
