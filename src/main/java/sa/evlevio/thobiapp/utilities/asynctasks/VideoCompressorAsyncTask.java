/*
 * Starts a LightCompressor video compression at a quality taken from client properties, then
 * reports progress and the output path to a listener. doInBackground only launches the compression
 * and returns an empty string straight away, so onPostExecute logs that empty value. The real
 * result arrives later through CompressionListener: onSuccess passes the output path and onFailure
 * passes null. Progress is thinned to whole multiples of ten through publishProgress, and
 * onProgressUpdate forwards it to the listener.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.abedelazizshe.lightcompressorlibrary.CompressionListener;
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor;
import com.abedelazizshe.lightcompressorlibrary.VideoQuality;
import com.abedelazizshe.lightcompressorlibrary.config.Configuration;

import java.io.File;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.ClientProperties;
import sa.evlevio.thobiapp.services.ClientPropertiesService;

public class VideoCompressorAsyncTask extends AsyncTask<String, Integer, String> {

    private static final String TAG = "VideoCompressorAsyncTask";
    private VideoCompressorAsyncTaskListener listener = null;
    /**
     * Written in doInBackground before compression starts and read later by the onSuccess
     * callback.
     */
    private String outputPath = "";

    public VideoCompressorAsyncTask(VideoCompressorAsyncTaskListener listener) {
        this.listener = listener;
    }

    protected String doInBackground(String... videoCompressorInputParametersArray) {
        String compressedFilePath = "";

        // Element 0 is the source path, also parsed as a Uri, and element 1 is the output
        // directory. For example, "/v/clip.mov" with "/out" gives "/out/clip.mov.mp4", because the
        // extension is appended, not replaced.
        File file = new File(videoCompressorInputParametersArray[0]);
        this.outputPath = videoCompressorInputParametersArray[1] + "/" + file.getName() + ".mp4";

        // MEDIUM stays in effect when the setting matches none of the three branches, for example
        // when it is null.
        VideoQuality adjustmentVideoQuality = VideoQuality.MEDIUM;
        ClientProperties clientProperties = ClientPropertiesService.getInstance().getClientProperties();
        ClientProperties.AdjustmentVideoQuality sAdjustmentVideoQuality = clientProperties.getAdjustmentVideoQuality();

        // The three levels map to VERY_HIGH, MEDIUM and VERY_LOW, and the library's HIGH and LOW
        // are not used.
        if (sAdjustmentVideoQuality == ClientProperties.AdjustmentVideoQuality.high) {
            adjustmentVideoQuality = VideoQuality.VERY_HIGH;

        } else if (sAdjustmentVideoQuality == ClientProperties.AdjustmentVideoQuality.medium) {
            adjustmentVideoQuality = VideoQuality.MEDIUM;

        } else if (sAdjustmentVideoQuality == ClientProperties.AdjustmentVideoQuality.low) {
            adjustmentVideoQuality = VideoQuality.VERY_LOW;
        }

        VideoCompressor.start(EvlevioApp.getInstance(), Uri.parse(videoCompressorInputParametersArray[0]), null, outputPath, null, new CompressionListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess() {
                // The listener must be non-null, because the callbacks call it without a check.
                listener.onVideoCompressComplete(outputPath);
            }

            @Override
            public void onFailure(String error) {
                listener.onVideoCompressComplete(null);
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onProgress(float percent) {
                // Values above 100 are dropped.
                if (percent > 100) return;

                // The cast truncates, so 19.9 gives 19 and is skipped, while 20.4 gives 20 and is
                // published. Several callbacks between 20 and 21 can each publish 20.
                if ((int) percent % 10 == 0) {
                    publishProgress((int) percent);
                }
            }
        }, new Configuration(adjustmentVideoQuality, null, false, null, false));

        return compressedFilePath;
    }

    protected void onPreExecute() {
        super.onPreExecute();
    }

    protected void onProgressUpdate(Integer... progress) {

        Log.d(TAG, "onProgressUpdate progress:" + progress[0]);

        // The listener is called here without a null check.
        listener.onVideoCompressProgressUpdate(progress[0]);
    }

    protected void onPostExecute(String compressedFilePath) {
        Log.d(TAG, "onPostExecute compressedFilePath: " + compressedFilePath);
    }

}
