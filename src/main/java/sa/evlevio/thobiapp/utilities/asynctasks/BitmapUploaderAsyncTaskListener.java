/*
 * Receives each upload result, whether it succeeded or failed.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapUploaderOutputParameters;

public interface BitmapUploaderAsyncTaskListener {
    void onBitmapUploadComplete(BitmapUploaderOutputParameters bitmapUploaderOutputParameters);
}
