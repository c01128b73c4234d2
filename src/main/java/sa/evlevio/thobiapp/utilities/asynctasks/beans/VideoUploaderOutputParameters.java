/*
 * Reports a video upload's result: the uploaded file name and, only when it failed, the exception,
 * which starts null.
 */
package sa.evlevio.thobiapp.utilities.asynctasks.beans;

public class VideoUploaderOutputParameters {
    private Exception exception = null;
    private String videoFileName;

    public Exception getException() {
        return exception;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setException(final Exception exception) {
        this.exception = exception;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }
}
