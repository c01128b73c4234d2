/*
 * Uploads one bitmap on a background thread with HttpConnector.postBitmap, using the caller's file
 * name and compression quality. The result goes to an optional listener. Unlike ApiClientAsyncTask
 * there is a single callback, so success and failure arrive the same way and are told apart by the
 * exception field.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.net.URL;

import sa.evlevio.thobiapp.utilities.HttpConnector;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapUploaderInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapUploaderOutputParameters;

public class BitmapUploaderAsyncTask extends AsyncTask<BitmapUploaderInputParameters, Void, BitmapUploaderOutputParameters> {

    /**
     * May be null, in which case the upload still runs but nobody is told of the result.
     */
    private BitmapUploaderAsyncTaskListener listener = null;

    public BitmapUploaderAsyncTask(BitmapUploaderAsyncTaskListener listener) {
        this.listener = listener;
    }

    protected BitmapUploaderOutputParameters doInBackground(BitmapUploaderInputParameters... bitmapUploaderInputParametersArray) {
        BitmapUploaderInputParameters bitmapUploaderInputParameters = bitmapUploaderInputParametersArray[0];

        URL uploadUrl = bitmapUploaderInputParameters.getUploadUrl();
        String imageFileName = bitmapUploaderInputParameters.getImageFileName();
        Bitmap image = bitmapUploaderInputParameters.getImage();
        int compressQuality = bitmapUploaderInputParameters.getCompressQuality();

        BitmapUploaderOutputParameters bitmapUploaderOutputParameters = new BitmapUploaderOutputParameters();
        // Set before the upload so that even a failed result names its file.
        bitmapUploaderOutputParameters.setImageFileName(imageFileName);

        try{
            // The last argument is always true here, and callers have no way to change it.
            HttpConnector.postBitmap(uploadUrl, imageFileName, image, compressQuality, true);

        } catch (Exception e) {
            // The exception is stored rather than rethrown, so the listener must check it to
            // detect a failed upload.
            bitmapUploaderOutputParameters.setException(e);

        }

        return bitmapUploaderOutputParameters;
    }

    protected void onPostExecute(BitmapUploaderOutputParameters bitmapUploaderOutputParameters) {

        if (this.listener != null) {
            this.listener.onBitmapUploadComplete(bitmapUploaderOutputParameters);
        }
    }
}
