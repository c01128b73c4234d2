package sa.evlevio.thobiapp.utilities.asynctasks.beans;

import android.net.Uri;
import java.net.URL;

/**
 * Input of VideoUploaderAsyncTask: where to post the video, its file name and its content Uri.
 */
public class VideoUploaderInputParameters {

    private URL uploadUrl;
    private String videoFileName;
    private Uri videoUri;

    public URL getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(URL uploadUrl) {
        this.uploadUrl = uploadUrl;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri;
    }
}
