package com.dradetia.core.activities.callbacks;

/**
 * Callback of the feed tasks (FeedDownloadTask, FileLoadTask). Both methods run on the UI thread.
 */
public interface TaskCallback {

    /**
     * Called when a task could not deliver a result, with its status (a
     * FeedDownloadTask.DownloadStatus, e.g. NoDataConnection)
     * @param status The status
     */
    <T> void onStatus(T status);

    /**
     * Called when a task has finished, with a LoadResult
     * @param result The result
     */
    <T> void onLoadResult(T result);

    /**
     * The result of a feed task. The tag the caller handed to the task comes back both as status
     * and as feedId: the slide show uses it to tell a file read (1) from a download (2), the
     * Feedinator list to match the result with the selected feed.
     */
    public static class LoadResult {

        /** The caller's tag, as a kind of result */
        public long status;

        /** The caller's tag, as the id of the feed */
        public long feedId;

        /** The text read, or null when the task only stored a file */
        public String text;

        /**
         * Define constructor
         * @param tag The caller's tag; null gives 0
         * @param text The text read, may be null
         */
        public LoadResult(Long tag, String text) {
            this.status = tag == null ? 0 : tag.longValue();
            this.feedId = this.status;
            this.text = text;
        }
    }
}
