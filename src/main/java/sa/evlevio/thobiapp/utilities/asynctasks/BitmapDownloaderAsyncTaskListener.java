/*
 * Receives the downloaded bitmap together with its image name.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapDownloaderOutputParameters;

public interface BitmapDownloaderAsyncTaskListener {
    void onBitmapDownloadComplete(BitmapDownloaderOutputParameters bitmapDownloaderOutputParameters);
}
