/*
 * Receives the compressed file path, or null on failure, plus progress in tens.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

public interface VideoCompressorAsyncTaskListener {

    void onVideoCompressComplete(String compressedFilePath);
    void onVideoCompressProgressUpdate(int percentageComplete);
}
