/*
 * Reports an image upload's result: the uploaded file name and, only when it failed, the
 * exception, which starts null.
 */
package sa.evlevio.thobiapp.utilities.asynctasks.beans;

public class BitmapUploaderOutputParameters {
    private Exception exception = null;
    private String imageFileName;

    public Exception getException() {
        return exception;
    }

    public String getImageFileName() {
        return imageFileName;
    }

    public void setException(final Exception exception) {
        this.exception = exception;
    }

    public void setImageFileName(String imageFileName) {
        this.imageFileName = imageFileName;
    }
}
