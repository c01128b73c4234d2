/*
 * Supplies shipping rates in two ways. getShippingRate reads a stored ShippingRate synchronously,
 * first from the in-memory app cache and then from the internal-storage JSON file, both under the
 * key "shippingrates". getShippingRateAsync asks the API for the rate of a given country and city.
 * That request ends in onApiCallSuccess, which passes the deserialized rate to the listener held
 * by the base service.
 */
package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.ShippingRate;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

public class ShippingRateService extends EvlevioService {
	private static ShippingRateService instance;

	private ShippingRateService() {

	}

	public static ShippingRateService getInstance() {
		if (instance == null) {
			instance = new ShippingRateService();
		}
		return instance;
	}

	public ShippingRate getShippingRate() {
		// A cache hit returns at once. On a miss the file is read, and a non-empty file is
		// deserialized and put in the cache so later calls skip the file. A missing or empty file
		// yields null and caches nothing, so the next call reads the file again.
		ShippingRate shippingRate = (ShippingRate) EvlevioApp.getInstance().cache
				.get("shippingrates");

		if (shippingRate == null) {
			String json = InternalStorageFileIO.readJsonFromFileSystem(
					EvlevioApp.getInstance(), "shippingrates");

			if (json == null || json.equals("")) {
				shippingRate = null;

			} else {
				shippingRate = (ShippingRate) deserializer.deserialize(json,
						ShippingRate.class);
				EvlevioApp.getInstance().cache.put("shippingrates", shippingRate);
			}
		}

		return shippingRate;
	}

	public void getShippingRateAsync(String country, String city) {
		ApiClientInputParameters inputParams = new ApiClientInputParameters();
		inputParams.setHttpMethod("GET");
		inputParams.setResourceName("shippingrates");
		inputParams.setResourceClass(ShippingRate.class);
		try {
			// Country and city go into the query exactly as passed, so "SA" and "Riyadh" give
			// "/shippingrates?country=SA&city=Riyadh" after the host URL.
			URL url = new URL(Constants.API_HOST_URL
					+ "/shippingrates" + "?country=" + country +
					"&city=" + city);
			inputParams.setApiUrl(url);
			Log.d("SRS",url.toString());

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		new ApiClientAsyncTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParams);
	}

	@Override
	public void onApiCallSuccess(ApiClientOutputParameters outputParams) {
		super.onApiCallSuccess(outputParams);

		/* Deserialize */
		String responseBody = outputParams.getResponseBody();
		// The class travels with the request, so it is ShippingRate for calls made by
		// getShippingRateAsync.
		Class<?> resourceClass = outputParams.getResourceClass();
		Object resource = deserializer.deserialize(responseBody,
				resourceClass);
		
		listener.onAsyncServiceCallSuccess(resource);

	}
	
}
