/*
 * Binder interface reporting download progress as a value and its maximum.
 */
package app.cast.bitmap;

import android.os.IInterface;

public interface  ProgressPublisher extends IInterface {
    public void onProgress(long progress, long max);
}
