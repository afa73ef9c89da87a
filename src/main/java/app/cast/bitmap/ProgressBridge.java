/*
 * Receives progress calls decoded by ProgressPublisherStub and hands each pair to the owning
 * BitmapDownloadTask.
 */
package app.cast.bitmap;

/**
 * Forwards progress reported through the binder interface to the download task.
 */
final class ProgressBridge extends ProgressPublisherStub {

    final BitmapDownloadTask task;

    ProgressBridge( BitmapDownloadTask task,  ProgressBridgeAccess onFetchPostExecute) {
        this.task = task;
    }

    @Override
    public final void onProgress(long progress, long max) {
        // Progress goes first and max second in the array.
        this.task.publishProgress(new Long[]{progress, max});
    }
}
