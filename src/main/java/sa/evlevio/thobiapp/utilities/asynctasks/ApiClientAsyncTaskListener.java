/*
 * Callback contract for ApiClientAsyncTask, with one method for echoed results and one for caught
 * exceptions.
 */
package sa.evlevio.thobiapp.utilities.asynctasks;

import sa.evlevio.thobiapp.utilities.asynctasks.beans.ApiClientOutputParameters;

public interface ApiClientAsyncTaskListener {
    void onApiCallSuccess(ApiClientOutputParameters apiClientOutputParameters);
    void onApiCallFailure(Exception ex);
}
