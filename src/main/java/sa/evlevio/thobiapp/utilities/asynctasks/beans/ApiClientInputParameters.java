package sa.evlevio.thobiapp.utilities.asynctasks.beans;

import java.net.URL;

/**
 * Describes one request for ApiClientAsyncTask. Every field starts null or false, so anything a
 * caller leaves unset reaches the task that way. The services here set method, URL, resource name,
 * resource class and body; only the cart item calls set resourceId.
 */
public final class ApiClientInputParameters {
    private String httpMethod = null;
    private URL apiUrl = null;
    private Long resourceId = null;
    private String resourceName = null;
    private String requestBody = null;
    private Class resourceClass = null;
    /**
     * Defaults to false; only the customer patch calls other than patchCustomerActive turn it on.
     */
    private boolean storeResourceLocally = false;

    public URL getApiUrl() {
        return apiUrl;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public Class getResourceClass() {
        return resourceClass;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public boolean isStoreResourceLocally() {
        return storeResourceLocally;
    }

    public void setApiUrl(final URL apiUrl) {
        this.apiUrl = apiUrl;
    }

    public void setHttpMethod(final String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setRequestBody(final String requestBody) {
        this.requestBody = requestBody;
    }

    public void setResourceClass(final Class resourceClass) {
        this.resourceClass = resourceClass;
    }

    public void setResourceId(final Long resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceName(final String resourceName) {
        this.resourceName = resourceName;
    }

    public void setStoreResourceLocally(final boolean storeResourceLocally) {
        this.storeResourceLocally = storeResourceLocally;
    }
}
