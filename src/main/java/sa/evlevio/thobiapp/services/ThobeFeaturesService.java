package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.CollarType;
import sa.evlevio.thobiapp.beans.CuffType;
import sa.evlevio.thobiapp.beans.FrontPocketType;
import sa.evlevio.thobiapp.beans.PlacketType;
import sa.evlevio.thobiapp.beans.ThobeFeature;
import sa.evlevio.thobiapp.beans.ThobeFeatures;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.BitmapDownloaderAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.BitmapDownloaderAsyncTaskListener;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapDownloaderInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.BitmapDownloaderOutputParameters;

/**
 * <p>
 * The ThobeFeatures Service.
 * </p>
 * <p>
 * This service has two separate aspects. The first aspect is to take care of
 * retrieving the thobe features from the API, the cache and the file system.
 * The second aspect is to take care of asynchronous bitmap downloads of the
 * thobe feature images and storing them in the file system.
 * </p>
 */
public class ThobeFeaturesService extends EvlevioService implements
		BitmapDownloaderAsyncTaskListener {
	/**
	 * Lazily created singleton that also serves as the listener for its own bitmap downloads.
	 */
	private static ThobeFeaturesService instance;

	private ThobeFeaturesService() {

	}

	public static ThobeFeaturesService getInstance() {
		if (instance == null) {
			instance = new ThobeFeaturesService();
		}
		return instance;
	}

	/**
	 * Takes a {@link String} imageUrl and returns its last path segment.
	 * 
	 * @param imageUrl
	 * @return String (the name of the image file)
	 */
	private String extractThobeFeatureImageFileName(String imageUrl) {
		// String.split drops trailing empty strings. So "a/b/c1.png" gives "c1.png", "a/b/" gives
		// "b", a url with no '/' is returned whole, and a url made only of '/' yields an empty
		// array and throws.
		String imageNameElements[] = imageUrl.split("/");
		String imageName = imageNameElements[imageNameElements.length - 1];
		return imageName;
	}

	private BitmapDownloaderInputParameters getBitmapDownloaderInputParameters(
			ThobeFeature thobeFeature) {
		BitmapDownloaderInputParameters inputParams = new BitmapDownloaderInputParameters();
		inputParams.setImageName(thobeFeature.getName());
		try {
			inputParams.setImageUrl(new URL(Constants.IMAGE_REPOSITORY_HOST_URL
					+ thobeFeature.getImageUrl()));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return inputParams;
	}

	/**
	 * Values are joined unencoded, and iconType through its toString(). For example, ("a/c1.png",
	 * "red", t) gives "a/c1.png?color=red&iconType=" followed by t.
	 */
	public String constructThobeFeatureImagePath(String imageUrl, String color,
			ThobeFeatures.ThobeFeatureIconType iconType) {
		return imageUrl + "?color=" + color + "&iconType=" + iconType;
	}

	public String constructThobeFeatureImagePath(String imageUrl, String color,
			ThobeFeatures.ThobeFeatureIconType iconType, boolean isHighRes) {
		return imageUrl + "?color=" + color + "&iconType=" + iconType
				+ "&highRes=" + isHighRes;
	}

	public String constructThobeFeatureImagePath(String imageUrl, String color,
			ThobeFeatures.ThobeFeatureIconType iconType, String subFeatureType,
			String subFeatureUrl) {
		return imageUrl + "?color=" + color + "&iconType=" + iconType
				+ "&subFeatureType=" + subFeatureType + "&subFeatureUrl="
				+ subFeatureUrl;
	}

	/**
	 * Downloads the image asynchronously; it is stored in the file system once
	 * the download completes.
	 * 
	 * @param imageUrl
	 */
	public void downloadThobeFeatureImageAsync(String imageUrl) {
		BitmapDownloaderInputParameters inputParams = new BitmapDownloaderInputParameters();
		// Images are stored under the url's last segment, the same name getThobeFeatureImage and
		// deleteThobeFeaturesBitmaps use. Two urls ending in the same file name share one stored
		// file.
		inputParams.setImageName(extractThobeFeatureImageFileName(imageUrl));
		try {
			// If the url is malformed the trace is printed, setImageUrl is skipped, and the task
			// still starts.
			inputParams.setImageUrl(new URL(Constants.IMAGE_REPOSITORY_HOST_URL
					+ imageUrl));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		new BitmapDownloaderAsyncTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParams);
	}

	/**
	 * Loads an image given an image URL, retrieving it from the file system.
	 * 
	 * @param imageUrl
	 * @return An image given the image url for one of the thobe features
	 */
	public File getThobeFeatureImage(String imageUrl) {
		String imageName = extractThobeFeatureImageFileName(imageUrl);
		return InternalStorageFileIO.readImageFromFileSystem(
				EvlevioApp.getInstance(), imageName);
	}

	/**
	 * Loads the thobe features object from cache and file.
	 * 
	 * @return The thobe features object
	 */
	public ThobeFeatures getThobeFeatures() {
		// Reads the cache, then the "thobefeatures" file. It returns null when neither has data
		// and never calls the API.
		ThobeFeatures thobeFeatures = null;
		thobeFeatures = (ThobeFeatures) EvlevioApp.getInstance().cache
				.get("thobefeatures");

		if (thobeFeatures == null) {
			String json = InternalStorageFileIO.readJsonFromFileSystem(
					EvlevioApp.getInstance(), "thobefeatures");

			if (json == null || json.equals("")) {
				thobeFeatures = null;
			} else {
				thobeFeatures = (ThobeFeatures) deserializer.deserialize(json,
						ThobeFeatures.class);
				EvlevioApp.getInstance().cache
						.put("thobefeatures", thobeFeatures);
			}
		}
		return thobeFeatures;
	}

	public void getThobeFeaturesAsync() {

		ApiClientInputParameters inputParams = new ApiClientInputParameters();
		inputParams.setHttpMethod("GET");
		inputParams.setResourceName("thobefeatures");
		inputParams.setResourceClass(ThobeFeatures.class);

		try {
			inputParams.setApiUrl(new URL(Constants.API_HOST_URL
					+ "/thobefeatures"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		new ApiClientAsyncTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParams);
	}

	/**
	 * Deletes all the thobe feature bitmaps in the file system.
	 */
	public void deleteThobeFeaturesBitmaps() {
		// With no features in the cache or on file no bitmap was ever downloaded, so there is
		// nothing to delete. Stored features need all four lists set.
		ThobeFeatures thobeFeatures = getThobeFeatures();
		if (thobeFeatures == null) {
			return;
		}
		List<CollarType> collarTypes = thobeFeatures.getCollarTypes();
		List<CuffType> cuffTypes = thobeFeatures.getCuffTypes();
		List<FrontPocketType> frontPocketTypes = thobeFeatures
				.getFrontPocketTypes();

		List<PlacketType> placketTypes = thobeFeatures.getPlacketTypes();

		// remove the collar bitmaps from the file system cache
		for (int i = 0; i < collarTypes.size(); i++) {
			Log.d("clearBitmapCache", "deleting bitmap: "
					+ collarTypes.get(i).getName());
			// The file name is derived the same way as in downloadThobeFeatureImageAsync, so
			// exactly the downloaded files are targeted.
			InternalStorageFileIO.deleteBitmapFromFileSystem(
					EvlevioApp.getInstance(),
					extractThobeFeatureImageFileName(collarTypes.get(i)
							.getImageUrl()));
		}

		// remove the cuff bitmaps from the file system cache
		for (int i = 0; i < cuffTypes.size(); i++) {
			Log.d("clearBitmapCache", "deleting bitmap: "
					+ cuffTypes.get(i).getName());
			InternalStorageFileIO
					.deleteBitmapFromFileSystem(EvlevioApp.getInstance(),
							extractThobeFeatureImageFileName(cuffTypes.get(i)
									.getImageUrl()));
		}
		// remove the front pocket bitmaps from the file system cache
		for (int i = 0; i < frontPocketTypes.size(); i++) {
			Log.d("clearBitmapCache", "deleting bitmap: "
					+ frontPocketTypes.get(i).getName());
			InternalStorageFileIO.deleteBitmapFromFileSystem(
					EvlevioApp.getInstance(),
					extractThobeFeatureImageFileName(frontPocketTypes.get(i)
							.getImageUrl()));
		}

		// remove the placket bitmaps from the file system cache
		for (int i = 0; i < placketTypes.size(); i++) {
			Log.d("clearBitmapCache", "deleting bitmap: "
					+ placketTypes.get(i).getName());
			InternalStorageFileIO.deleteBitmapFromFileSystem(
					EvlevioApp.getInstance(),
					extractThobeFeatureImageFileName(placketTypes.get(i)
							.getImageUrl()));
		}
	}

	@Override
	public void onApiCallSuccess(ApiClientOutputParameters outputParams) {
		super.onApiCallSuccess(outputParams);
		/* Deserialize */
		String responseBody = outputParams.getResponseBody();
		Class<?> resourceClass = outputParams.getResourceClass();
		// The cast assumes every API task of this service requests ThobeFeatures.
		ThobeFeatures resource = (ThobeFeatures) deserializer.deserialize(
				responseBody, resourceClass);
		// These logs show the cache and file as they stand. The new result is not stored here.
		Log.d("ThobeFeaturesCache",
				serializer.serialize(EvlevioApp.getInstance().cache
						.get(outputParams.getResourceName())));

		Log.d("ThobeFeaturesFS",
				InternalStorageFileIO.readJsonFromFileSystem(
						EvlevioApp.getInstance(), outputParams.getResourceName()));
		listener.onAsyncServiceCallSuccess(resource);
	}

	@Override
	public void onBitmapDownloadComplete(
			BitmapDownloaderOutputParameters outputParams) {
		// Written as PNG under the name chosen when the download was queued. PNG is lossless, so
		// Android ignores the quality value of 100.
		InternalStorageFileIO
				.writeBitmapToFileSystem(EvlevioApp.getInstance(),
						outputParams.getBitmap(), outputParams.getImageName(),
						InternalStorageFileIO.COMPRESS_FORMAT_PNG, Constants.IMAGE_COMPRESS_QUALITY);

	}

}
