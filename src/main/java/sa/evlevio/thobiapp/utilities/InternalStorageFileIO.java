package sa.evlevio.thobiapp.utilities;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Reads and writes app-private files in directories obtained from Context.getDir. JSON files are
 * named by key plus ".json", while image files use the name exactly as given.
 */
public final class InternalStorageFileIO
{
    public static final String IMAGE_FILES_DIRECTORY_NAME = "image_files";
    public static final String JSON_FILES_DIRECTORY_NAME = "json_files";
    public static final String VIDEO_FILES_DIRECTORY_NAME = "video_files";

    public static final Bitmap.CompressFormat COMPRESS_FORMAT_PNG = Bitmap.CompressFormat.PNG;
    public static final Bitmap.CompressFormat COMPRESS_FORMAT_JPEG = Bitmap.CompressFormat.JPEG;

    public static final String JSON_FILE_EXTENSION = ".json";

    /**
     * Deletes a bitmap image from the android internal storage system.
     * @param mcoContext Context object.
     * @param imageName File name of image.
     */
    public static void deleteBitmapFromFileSystem(Context mcoContext, String imageName)
    {
        /**
         * If caller passes in a null image name, return immediately.
         */
        if (imageName == null)
        {
            return;
        }

        /**
         * Retrieve image directory name.
         */
        ContextWrapper contextWrapper = new ContextWrapper(mcoContext.getApplicationContext());
        // getDir creates the directory if it is missing, so the path is valid even before any
        // image has been saved.
        File directory = contextWrapper.getDir(IMAGE_FILES_DIRECTORY_NAME, Context.MODE_PRIVATE);
        // java.io.File collapses the doubled separator below, giving the same path as new
        // File(directory, imageName). The result of delete is not checked, so a missing file is
        // silently ignored.
        String directoryAbsolutePath = directory.getAbsolutePath();

        /**
         * Create a file object.
         */
        File file = new File(directoryAbsolutePath + "//" + imageName);

        /**
         * Delete the file from the android internal storage system.
         */
        file.delete();
    }

    /**
     * Deletes depth first and returns true only if every entry and the directory itself were
     * removed. It stops at the first entry that cannot be deleted and leaves the rest in place. A
     * plain file is simply deleted.
     */
    private static boolean deleteDir(File dir)
    {
        if (dir != null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
        }

        // The directory is now empty so delete it
        return dir.delete();
    }

    /**
     * Deletes a json file from the android internal storage system.
     * @param mcoContext Context object.
     * @param objectFileName JSON object file name.
     */
    public static void deleteJsonFromFileSystem(Context mcoContext, String objectFileName)
    {
        /**
         * Create a File object to the directory where the JSON file is stored.
         */
        ContextWrapper contextWrapper = new ContextWrapper(mcoContext);
        // The name must match writeJsonToFileSystem: the key plus ".json" in the JSON directory.
        // Deleting a missing file does nothing.
        File directory = contextWrapper.getDir(JSON_FILES_DIRECTORY_NAME, Context.MODE_PRIVATE);

        /**
         * Create a File object to the JSON file.
         */
        File fileObject = new File(directory, objectFileName + JSON_FILE_EXTENSION);

        /**
         * Delete the file.
         */
        fileObject.delete();
    }

    /**
     * Reads a bitmap from the android internal storage system.
     * @param context Context object.
     * @param fileName The name of the file to read.
     * @return Bitmap representation of the file.
     */
    public static Bitmap readBitmapFromFileSystem(Context context, String fileName)
    {
        /**
         * If caller passes in a null file name, return null.
         */
        if (fileName == null)
        {
            return null;
        }

        /**
         * Create a file object for the specified file name.
         */
        ContextWrapper contextWrapper = new ContextWrapper(context);
        // Returns null for a missing file or for content BitmapFactory cannot decode.
        File directory = contextWrapper.getDir(IMAGE_FILES_DIRECTORY_NAME, Context.MODE_PRIVATE);
        File fileObject = new File(directory, fileName);

        /**
         * Read the file as bitmap.
         */
        Bitmap bitmap;
        try (FileInputStream fileInputStream = new FileInputStream(fileObject))
        {
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        }
        catch (IOException e)
        {
            bitmap = null;
        }

        return bitmap;
    }

    /**
     * Reads an image file from the android internal storage system.
     * @param context Context object.
     * @param fileName The name of the file to read.
     * @return File object.
     */
    public static File readImageFromFileSystem(Context context, String fileName)
    {
        /**
         * If caller passes in a null file name, return null.
         */
        if (fileName == null)
        {
            return null;
        }

        /**
         * Create a file object for the specified file name.
         */
        ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
        // The File is returned whether or not it exists on disk.
        File directory = contextWrapper.getDir(IMAGE_FILES_DIRECTORY_NAME, Context.MODE_PRIVATE);

        return new File(directory, fileName);
    }

    /**
     * Reads a json file from the android internal storage system.
     * @param mcoContext Context object.
     * @param jsonFileName JSON file name.
     * @return String representation of the JSON file.
     */
    public static String readJsonFromFileSystem(Context mcoContext, String jsonFileName)
    {
        /**
         * Create a File object to the directory where the json file is saved.
         */
        ContextWrapper contextWrapper = new ContextWrapper(mcoContext);
        // Returns null when no file exists for the name. Line breaks are dropped while the lines
        // are joined.
        File directory = contextWrapper.getDir(JSON_FILES_DIRECTORY_NAME, Context.MODE_PRIVATE);

        /**
         * Create a File object for the specified file name.
         */
        File jsonFile = new File(directory, jsonFileName + JSON_FILE_EXTENSION);

        StringBuilder jsonString = null;

        /**
         * Read the file's string content.
         */
        try (FileInputStream fileInputStream = new FileInputStream(jsonFile))
        {
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream);
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            String currentLine;

            jsonString = new StringBuilder();

            while ((currentLine = bufferedReader.readLine()) != null)
            {
                jsonString.append(currentLine);
            }
        }
        catch (FileNotFoundException e)
        {
            return null;
        }
        catch (IOException e)
        {
            // An error partway through reading falls through and returns whatever was read so far.
            e.printStackTrace();
        }

        return jsonString.toString();
    }

    /**
     * Deletes the app cache directory itself together with everything in it. All errors are
     * ignored.
     */
    public static void trimCache(Context context)
    {
        try
        {
            File dir = context.getCacheDir();
            if (dir != null && dir.isDirectory())
            {
                deleteDir(dir);
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Writes a bitmap to the android internal storage system.
     * @param context Context object.
     * @param bitmap Bitmap object to write.
     * @param fileName File name.
     * @param compressFormat Compress format of the bitmap.
     * @param quality The quality of the bitmap.
     */
    public static void writeBitmapToFileSystem(Context context, Bitmap bitmap, String fileName,
                                               Bitmap.CompressFormat compressFormat, int quality)
    {
        /**
         * If caller passes in a null file name, return immediately.
         */
        if (fileName == null)
        {
            return;
        }

        /**
         * Create a file object for the specified file name.
         */
        ContextWrapper contextWrapper = new ContextWrapper(context.getApplicationContext());
        // An existing file with the same name is overwritten. Failures, including a null bitmap,
        // are printed and not rethrown.
        File directory = contextWrapper.getDir(IMAGE_FILES_DIRECTORY_NAME, Context.MODE_PRIVATE);
        File fileObject = new File(directory, fileName);
        FileOutputStream outputStream = null;
        try
        {
            /**
             * Write the bitmap to the file.
             */
            outputStream = new FileOutputStream(fileObject);
            bitmap.compress(compressFormat, quality, outputStream);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (outputStream != null)
                {
                    outputStream.close();
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes a json text to the android internal storage system.
     * @param mcoContext Context object.
     * @param json String representation object.
     * @param jsonFileName JSON file name.
     */
    public static void writeJsonToFileSystem(Context mcoContext, String json, String jsonFileName)
    {
        /**
         * Create a File object to the directory.
         */
        ContextWrapper contextWrapper = new ContextWrapper(mcoContext);
        File directory = contextWrapper.getDir(JSON_FILES_DIRECTORY_NAME, Context.MODE_PRIVATE);

        /**
         * Create a File object for the specified file name.
         */
        File jsonFile = new File(directory, jsonFileName + JSON_FILE_EXTENSION);

        /**
         * Write the JSON text to the file.
         */
        try
        {
            // Truncates any existing file. getBytes uses the platform default charset, which is
            // the same one readJsonFromFileSystem decodes with.
            try (FileOutputStream outputStream = new FileOutputStream(jsonFile))
            {
                outputStream.write(json.getBytes());
            }
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }
}
