/*
 * Keeps the customer's shopping cart composite, a cart plus its items, in step across the app
 * cache, an internal-storage JSON file and the API; the cache and the file both use the key
 * "shoppingcartcomposites". The create calls only post to the API, and the local copy is filled
 * when onApiCallSuccess receives the new cart or item. Deletes and quantity changes edit the local
 * copy first and then send their request. Every request uses "shoppingcartcomposites" as its
 * resource name, and onApiCallSuccess reuses that name as the cache key and file name. The
 * resource class set on each request decides how the response is merged.
 */
package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import sa.evlevio.thobiapp.EvlevioApp;
import sa.evlevio.thobiapp.beans.ShoppingCart;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.beans.ShoppingCartItem;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.InternalStorageFileIO;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

/**
 * <p>
 * The shopping cart service.
 * </p>
 */
public class ShoppingCartCompositeService extends EvlevioService {
	private static ShoppingCartCompositeService instance;

	private ShoppingCartCompositeService() {

	}

	/**
	 * Creates the single shared instance on the first call; every later call returns that same
	 * object.
	 */
	public static ShoppingCartCompositeService getInstance() {
		if (instance == null) {
			instance = new ShoppingCartCompositeService();
		}
		return instance;
	}

	/**
	 * Create a new shopping cart.
	 * 
	 * @param shoppingCart
	 */
	public void createShoppingCart(ShoppingCart shoppingCart) {

		ApiClientInputParameters inputParams = new ApiClientInputParameters();
		inputParams.setHttpMethod("POST");
		inputParams.setResourceName("shoppingcartcomposites");
		// ShoppingCart.class makes onApiCallSuccess replace the stored composite with a new one
		// that holds only the returned cart.
		inputParams.setResourceClass(ShoppingCart.class);

		try {
			// Needs the cart's customer and that customer's id; for example, customer 7 gives
			// "/customers/7/shoppingcarts" after the host URL.
			inputParams.setApiUrl(new URL(Constants.API_HOST_URL
					+ "/customers/" + shoppingCart.getCustomer().getId()
					+ "/shoppingcarts"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		String requestBody = new JsonParser()
				.parse(serializer.serialize(shoppingCart)).toString();

		inputParams.setRequestBody(requestBody);

		new ApiClientAsyncTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParams);
	}

	public void createShoppingCartItem(ShoppingCartItem shoppingCartItem) {
		ApiClientInputParameters inputParams = new ApiClientInputParameters();
		inputParams.setHttpMethod("POST");
		inputParams.setResourceName("shoppingcartcomposites");
		// ShoppingCartItem.class makes onApiCallSuccess append the returned item to the composite
		// already stored locally, so a cart must be stored before an item is created.
		inputParams.setResourceClass(ShoppingCartItem.class);

		try {
			// Needs both the customer id and the cart id; for example, customer 7 and cart 12 give
			// "/customers/7/shoppingcarts/12/shoppingcartitems".
			inputParams.setApiUrl(new URL(Constants.API_HOST_URL
					+ "/customers/" + shoppingCartItem.getCustomer().getId()
					+ "/shoppingcarts/"
					+ shoppingCartItem.getShoppingCart().getId()
					+ "/shoppingcartitems"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		String requestBody = new JsonParser()
				.parse(serializer.serialize(shoppingCartItem)).toString();
		inputParams.setRequestBody(requestBody);

		new ApiClientAsyncTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParams);
	}

	/**
	 * Delete the shopping cart. The shopping cart is first removed from the
	 * cache, then from the file system, and finally a request is made to the
	 * API to delete the shopping cart.
	 * 
	 * @param cartId
	 */
	public void deleteShoppingCart(long cartId) {
		// Logs the cached and stored composite as they are before both are cleared.
		Log.d("ShoppingCartCompCache",
				serializer.serialize(EvlevioApp.getInstance().cache
						.get("shoppingcartcomposites")));

		Log.d("ShoppingCartCompFS",
				InternalStorageFileIO.readJsonFromFileSystem(
						EvlevioApp.getInstance(), "shoppingcartcomposites"));

		// Both local copies are dropped before the API answers, so getShoppingCartComposite finds
		// neither copy afterwards, even if the DELETE request fails.
		EvlevioApp.getInstance().cache.remove("shoppingcartcomposites");
		InternalStorageFileIO.deleteJsonFromFileSystem(EvlevioApp.getInstance(),
				"shoppingcartcomposites");

		// send a delete request to the API
		ApiClientInputParameters inputParams = new ApiClientInputParameters();

		// DELETE is neither GET nor POST, so onApiCallSuccess merges nothing and just passes the
		// listener the current cache entry for "shoppingcartcomposites".
		inputParams.setHttpMethod("DELETE");
		inputParams.setResourceName("shoppingcartcomposites");
		inputParams.setResourceClass(ShoppingCart.class);

		try {
			inputParams.setApiUrl(new URL(Constants.API_HOST_URL
					+ "/shoppingcarts/" + cartId));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		new ApiClientAsyncTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParams);

	}

	public void deleteShoppingCartItem(long cartItemId) {
		// remove the item from the cached object
		ShoppingCartComposite shoppingCartComposite = getShoppingCartComposite();
		// With no composite in the cache or the file, only the API request is sent.
		if (shoppingCartComposite != null) {
			List<ShoppingCartItem> shoppingCartItems = shoppingCartComposite
					.getShoppingCartItems();

			// Removes only the first item whose id matches. If no id matches, the list is
			// unchanged but is still cached and written to the file again.
			for (int i = 0; i < shoppingCartItems.size(); i++) {
				if (shoppingCartItems.get(i).getId() == cartItemId) {
					shoppingCartItems.remove(i);
					break;
				}
			}
			// The composite is written back to both the cache and the file so that the two copies
			// stay identical.
			shoppingCartComposite.setShoppingCartItems(shoppingCartItems);
			EvlevioApp.getInstance().cache.put("shoppingcartcomposites",
					shoppingCartComposite);
			InternalStorageFileIO.writeJsonToFileSystem(
					EvlevioApp.getInstance(),
					serializer.serialize(shoppingCartComposite),
					"shoppingcartcomposites");

			Log.d("ShoppingCartCompCache",
					serializer.serialize(EvlevioApp.getInstance().cache
							.get("shoppingcartcomposites")));

			Log.d("ShoppingCartCompFS",
					InternalStorageFileIO.readJsonFromFileSystem(
							EvlevioApp.getInstance(), "shoppingcartcomposites"));
		}

		// send a delete request to the API
		ApiClientInputParameters inputParams = new ApiClientInputParameters();

		inputParams.setHttpMethod("DELETE");
		inputParams.setResourceName("shoppingcartcomposites");
		inputParams.setResourceClass(ShoppingCartItem.class);
		// The item id is set on the request as well as being built into the URL.
		inputParams.setResourceId(cartItemId);

		try {
			inputParams.setApiUrl(new URL(Constants.API_HOST_URL
					+ "/shoppingcartitems/" + cartItemId));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		new ApiClientAsyncTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParams);
	}

	/** return the shopping cart composite from cache or file system */
	public ShoppingCartComposite getShoppingCartComposite() {
		// Looks in the cache first, then in the file. A non-empty file is deserialized and cached;
		// a missing or empty file gives null and caches nothing.
		ShoppingCartComposite shoppingCartComposite = (ShoppingCartComposite) EvlevioApp
				.getInstance().cache.get("shoppingcartcomposites");
		if (shoppingCartComposite == null) {
			String json = InternalStorageFileIO.readJsonFromFileSystem(
					EvlevioApp.getInstance(), "shoppingcartcomposites");
			if (json == null || json.equals("")) {
				shoppingCartComposite = null;
			} else {
				shoppingCartComposite = (ShoppingCartComposite) deserializer
						.deserialize(json, ShoppingCartComposite.class);
				EvlevioApp.getInstance().cache.put("shoppingcartcomposites",
						shoppingCartComposite);
			}
		}
		return shoppingCartComposite;
	}

	/**
	 * <p>
	 * After successful API call, we take that object and load it into the
	 * cached shopping cart composite.
	 * </p>
	 */
	@Override
	public void onApiCallSuccess(ApiClientOutputParameters outputParams) {

		/* Declare vars */
		String httpMethod = outputParams.getHttpMethod();
		String resourceName = outputParams.getResourceName();
		String responseBody = outputParams.getResponseBody();
		Class<?> resourceClass = outputParams.getResourceClass();
		ShoppingCartComposite shoppingCartComposite;

		/* Deserialize */
		if (httpMethod.equals("GET") || httpMethod.equals("POST")) {
			// Only GET and POST responses carry a resource to merge. For any other method the code
			// skips to reporting the cached entry.
			Object resource = deserializer.deserialize(responseBody,
					resourceClass);

			// A new cart, such as the POST response to createShoppingCart, replaces any stored
			// composite with one that holds just that cart.
			if (resourceClass.equals(ShoppingCart.class)) {
				shoppingCartComposite = new ShoppingCartComposite();
				shoppingCartComposite.setShoppingCart((ShoppingCart) resource);
				EvlevioApp.getInstance().cache.put(resourceName,
						shoppingCartComposite);
			} else if (resourceClass.equals(ShoppingCartItem.class)) {
				// Appends the new item to the stored composite. This relies on a composite with an
				// item list already being stored locally.
				shoppingCartComposite = getShoppingCartComposite();
				shoppingCartComposite.getShoppingCartItems().add(
						(ShoppingCartItem) resource);
				EvlevioApp.getInstance().cache.put(resourceName,
						shoppingCartComposite);
			} else {
				// Any other resource class is not stored; the listener gets the cached entry as it
				// stands and the file is left untouched.
				listener.onAsyncServiceCallSuccess(EvlevioApp.getInstance().cache
						.get(resourceName));
				return;
			}

			// Persists the merged composite under the same key used in the cache, so
			// getShoppingCartComposite still finds it after the cache is emptied.
			InternalStorageFileIO.writeJsonToFileSystem(EvlevioApp.getInstance(),
					serializer.serialize(shoppingCartComposite), resourceName);

			Log.d("ShoppingCartCompCache",
					serializer.serialize(EvlevioApp.getInstance().cache
							.get(resourceName)));

			Log.d("ShoppingCartCompFS",
					InternalStorageFileIO.readJsonFromFileSystem(
							EvlevioApp.getInstance(), resourceName));

		}

		// The listener gets the cached composite rather than the raw response. For PUT and DELETE
		// this is the copy already edited locally.
		Object resourceObj = EvlevioApp.getInstance().cache.get(resourceName);
		listener.onAsyncServiceCallSuccess(resourceObj);
	}

	public void setShoppingCartItemQuantity(ShoppingCartItem shoppingCartItem) {

		ShoppingCartComposite shoppingCartComposite = getShoppingCartComposite();

		if (shoppingCartComposite != null) {
			List<ShoppingCartItem> shoppingCartItems = shoppingCartComposite
					.getShoppingCartItems();

			// Copies the new quantity onto the first stored item with the same id, changing that
			// stored item in place.
			for (int i = 0; i < shoppingCartItems.size(); i++) {
				if (shoppingCartItems.get(i).getId() == shoppingCartItem
						.getId()) {
					shoppingCartItems.get(i).setQuantity(
							shoppingCartItem.getQuantity());
					break;
				}
			}

			shoppingCartComposite.setShoppingCartItems(shoppingCartItems);
			EvlevioApp.getInstance().cache.put("shoppingcartcomposites",
					shoppingCartComposite);
			InternalStorageFileIO.writeJsonToFileSystem(
					EvlevioApp.getInstance(),
					serializer.serialize(shoppingCartComposite),
					"shoppingcartcomposites");

			Log.d("ShoppingCartCompCache",
					serializer.serialize(EvlevioApp.getInstance().cache
							.get("shoppingcartcomposites")));

			Log.d("ShoppingCartCompFS",
					InternalStorageFileIO.readJsonFromFileSystem(
							EvlevioApp.getInstance(), "shoppingcartcomposites"));
		}

		/* send an update request to the API */
		ApiClientInputParameters inputParams = new ApiClientInputParameters();
		// The PUT goes to "/shoppingcartitems/{id}/quantity" with the whole serialized item as its
		// body. Its response is not merged, because only GET and POST responses are.
		inputParams.setHttpMethod("PUT");
		inputParams.setResourceId(shoppingCartItem.getId());
		inputParams.setResourceName("shoppingcartcomposites");
		inputParams.setResourceClass(ShoppingCartItem.class);

		try {
			inputParams.setApiUrl(new URL(Constants.API_HOST_URL
					+ "/shoppingcartitems/" + shoppingCartItem.getId()
					+ "/quantity"));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		/* Serialize */
		String requestBody = new JsonParser()
				.parse(serializer.serialize(shoppingCartItem)).toString();
		inputParams.setRequestBody(requestBody);
		new ApiClientAsyncTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParams);
	}
}
