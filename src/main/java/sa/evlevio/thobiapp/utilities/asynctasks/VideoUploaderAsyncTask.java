/*
 * Uploads one video by content Uri with HttpConnector.postVideo on a background thread. The task
 * passes itself in, so the connector can report progress through callPublishProgress. Progress
 * reaches the listener on the main thread through onProgressUpdate. The final result carries the
 * file name and any caught exception and goes to onVideoUploadComplete.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

import sa.evlevio.thobiapp.utilities.HttpConnector;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.VideoUploaderInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.VideoUploaderOutputParameters;

public class VideoUploaderAsyncTask extends AsyncTask<VideoUploaderInputParameters, Integer, VideoUploaderOutputParameters> {

    private static final String TAG = "VideoUploaderAsyncTask";

    private VideoUploaderAsyncTaskListener listener = null;

    public VideoUploaderAsyncTask(VideoUploaderAsyncTaskListener listener) {
        this.listener = listener;
    }

    /**
     * publishProgress is protected, so this public wrapper is what lets HttpConnector push upload
     * percentages while the upload runs.
     */
    public void callPublishProgress(int progressPercentage) {
        publishProgress(progressPercentage);
    }

    protected VideoUploaderOutputParameters doInBackground(VideoUploaderInputParameters... videoUploaderInputParametersArray) {
        VideoUploaderInputParameters videoUploaderInputParameters = videoUploaderInputParametersArray[0];

        URL uploadUrl = videoUploaderInputParameters.getUploadUrl();
        String videoFileName = videoUploaderInputParameters.getVideoFileName();
        Uri videoUri = videoUploaderInputParameters.getVideoUri();

        Log.d(TAG, "doInBackground uploadUrl:" + uploadUrl);
        Log.d(TAG, "doInBackground videoFileName: " + videoFileName);
        Log.d(TAG, "doInBackground videoUri: " + videoUri);

        VideoUploaderOutputParameters videoUploaderOutputParameters = new VideoUploaderOutputParameters();
        // Set before the upload so that even a failed result names its file.
        videoUploaderOutputParameters.setVideoFileName(videoFileName);

        try{
            HttpConnector.postVideo(uploadUrl, videoFileName, videoUri, this, true);

        } catch (Exception e) {
            // The failure travels in the result, so onVideoUploadComplete runs for success and
            // failure alike.
            videoUploaderOutputParameters.setException(e);
        }

        return videoUploaderOutputParameters;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onProgressUpdate(Integer... progress) {
        // Unlike onPostExecute, this has no null check, so the listener must be set whenever
        // progress is published.
        this.listener.onVideoUploadProgressUpdate(progress[0]);
    }

    protected void onPostExecute(VideoUploaderOutputParameters videoUploaderOutputParameters) {

        if (this.listener != null) {
            this.listener.onVideoUploadComplete(videoUploaderOutputParameters);
        }
    }

}
