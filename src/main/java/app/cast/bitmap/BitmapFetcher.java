/*
 * Keeps at most one download in flight on the AsyncTask thread pool and remembers its result.
 * fetch starts a BitmapDownloadTask for a new Uri, and the task reports back through onFetched.
 * onFetched stores the bitmap, marks it loaded and forwards it to the callback from setCallback.
 * Requesting another Uri cancels the running task and drops the old result first.
 */
package app.cast.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import com.google.android.gms.common.internal.Preconditions;

/**
 * Utility class for asynchronously fetching images and providing a callback interface that can be
 * used to notify that the image has been fetched.
 */
public final class BitmapFetcher {

    private Bitmap bitmap;
    /**
     * Set only by onFetched and cleared by reset, so fetch can tell a finished download from one
     * still in flight.
     */
    private boolean loaded;
    private BitmapCallback callback;
    private Uri currentUri;
    /**
     * Non-null while a download runs; onFetched sets it back to null, and reset cancels it before
     * doing the same.
     */
    private BitmapDownloadTask task;
    private final com.google.android.gms.cast.framework.media.b_2 options;
    private final Context context;
    private BitmapCache cache;

    public BitmapFetcher(Context context) {
        // The default options are built from -1, 0 and 0. fetch gives the task the values of M()
        // and K() only when both are non-zero, and zeros otherwise.
        this(context, new com.google.android.gms.cast.framework.media.b_2( -1, 0, 0));
    }

    public BitmapFetcher(Context context, com.google.android.gms.cast.framework.media.b_2 options) {
        this.context = context;
        this.options = options;
        cache = new BitmapCache();
        reset();
    }

    /**
     * Clears the fetcher but not the callback. It can be reused to fetch another bitmap, if
     * needed.
     */
    private final void reset() {
        if (task != null) {
            task.cancel(true);
            task = null;
        }
        currentUri = null;
        bitmap = null;
        loaded = false;
    }

    /**
     * Clears the fetcher and the callback. Clients will need to supply a new callback before the
     * fetcher can be used again.
     */
    public final void clear() {
        reset();
        callback = null;
    }

    public final void onFetched(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.loaded = true;
        // Without a callback the bitmap is still kept and loaded is set, so a later fetch of the
        // same Uri returns true.
        if (this.callback != null) {
            this.callback.onBitmap(bitmap);
        }

        this.task = null;
    }

    /**
     * Sets the callback to receive a notification once the image has been fetched.
     *
     * @param callback the callback to be notified once the image has been fetched
     */
    public final void setCallback( BitmapCallback callback) {
        this.callback = callback;
    }

    /**
     * Sets the {@link Uri} of the image to load.
     *
     * @param uri the {@link Uri} of the image
     * @return {@code true} if there is nothing left to load for this {@link Uri}
     */
    public final boolean fetch(Uri uri) {
        if (uri == null) {
            reset();
            return true;
        }
        // For the same Uri no second task starts. For example, fetch(a) returns false, fetch(a)
        // again before onFetched returns false, and fetch(a) after onFetched returns true;
        // fetch(b) then resets and returns false.
        if (uri.equals(this.currentUri)) {
            if (this.loaded) {
                return true;
            }
        } else {
            reset();
            this.currentUri = uri;
            if (this.options.M() != 0 && this.options.K() != 0) {
                this.task = new BitmapDownloadTask(this.context,  this.options.M(),  this.options.K(), false, 2097152L, 5, 333, 10000,  this, null);
            } else {
                this.task = new BitmapDownloadTask(this.context, 0, 0, false, 2097152L, 5, 333, 10000,  this, null);
            }

            (( BitmapDownloadTask) Preconditions.checkNotNull(this.task)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Uri[]{ Preconditions.checkNotNull(this.currentUri)});
        }

        // false means a download for this Uri is pending and its result will come through
        // onFetched.
        return false;
    }
}
