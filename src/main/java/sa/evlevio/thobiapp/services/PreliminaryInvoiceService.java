/*
 * Posts a shopping cart composite to the API as a preliminary invoice and hands the invoice that
 * comes back to the listener held by the base service. createPreliminaryInvoice builds the POST
 * request and runs it on the thread-pool executor, and onApiCallSuccess turns the response body
 * into a PreliminaryInvoice.
 */
package sa.evlevio.thobiapp.services;

import android.os.AsyncTask;

import com.google.gson.JsonParser;

import java.net.MalformedURLException;
import java.net.URL;

import sa.evlevio.thobiapp.beans.PreliminaryInvoice;
import sa.evlevio.thobiapp.beans.ShoppingCartComposite;
import sa.evlevio.thobiapp.constants.Constants;
import sa.evlevio.thobiapp.utilities.asynctasks.ApiClientAsyncTask;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientInputParameters;
import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

/**
 * The preliminary invoice service.
 */
public class PreliminaryInvoiceService extends EvlevioService {
	private static PreliminaryInvoiceService instance;

	private PreliminaryInvoiceService() {

	}

	/**
	 * Creates the single shared instance on the first call; every later call returns that same
	 * object.
	 */
	public static PreliminaryInvoiceService getInstance() {
		if (instance == null) {
			instance = new PreliminaryInvoiceService();
		}
		return instance;
	}

	/**
	 * create preliminary invoice given shopping cart composite
	 * 
	 * @param shoppingCartComposite
	 */
	public void createPreliminaryInvoice(
			ShoppingCartComposite shoppingCartComposite) {
		ApiClientInputParameters inputParams = new ApiClientInputParameters();
		inputParams.setHttpMethod("POST");
		inputParams.setResourceName("preliminaryinvoice");
		inputParams.setResourceClass(PreliminaryInvoice.class);
		try {
			inputParams
					.setApiUrl(new URL(Constants.API_HOST_URL
							+ "/preliminaryinvoices"));

		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		// Serializes the composite, then re-parses and prints it with Gson so the body is compact
		// JSON; text that is not valid JSON makes the parser throw before any request is sent.
		String requestBody = new JsonParser()
				.parse(serializer.serialize(shoppingCartComposite)).toString();

		inputParams.setRequestBody(requestBody);

		new ApiClientAsyncTask(this)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, inputParams);
	}

	@Override
	public void onApiCallSuccess(ApiClientOutputParameters outputParams) {
		// Always deserializes the body as PreliminaryInvoice, whatever resource class outputParams
		// carries, and does not call the base class handler.
		String responseBody = outputParams.getResponseBody();
		Object resource = deserializer.deserialize(responseBody,
				PreliminaryInvoice.class);
		listener.onAsyncServiceCallSuccess(resource);
	}
}
