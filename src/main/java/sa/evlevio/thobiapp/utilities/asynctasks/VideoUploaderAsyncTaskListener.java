/*
 * Receives the final upload result and each progress percentage published during the upload.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import sa.evlevio.thobiapp.utilities.asynctasks.beans.VideoUploaderOutputParameters;

public interface VideoUploaderAsyncTaskListener {

    void onVideoUploadComplete(VideoUploaderOutputParameters videoUploaderOutputParameters);
    void onVideoUploadProgressUpdate(int percentageComplete);
}
