/*
 * Carries the outcome of one ApiClientAsyncTask request back to its listener or caller. It holds
 * the same method, resource name, id, request body, class and store flag as
 * ApiClientInputParameters, but not the URL, and adds the response body and an exception. Every
 * field starts null or false. AuthenticationService checks the exception before it reads the
 * response body.
 */
package sa.evlevio.thobiapp.utilities.asynctasks.beans;

public final class ApiClientOutputParameters {
    private String httpMethod = null;
    private String resourceName = null;
    private Long resourceId = null;
    private String requestBody = null;
    private String responseBody = null;
    private Class resourceClass = null;
    /**
     * A non-null value marks a failed request: authenticate rethrows it and never reads
     * responseBody in that case.
     */
    private Exception exception = null;
    private boolean storeResourceLocally = false;

    public Exception getException() {
        return exception;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public Class getResourceClass() {
        return resourceClass;
    }

    public String getRequestBody() {
        return requestBody;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public String getResponseBody() {
        return responseBody;
    }

    public boolean isStoreResourceLocally() {
        return storeResourceLocally;
    }

    public void setException(final Exception exception) {
        this.exception = exception;
    }

    public void setHttpMethod(final String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public void setResourceClass(final Class resourceClass) {
        this.resourceClass = resourceClass;
    }

    public void setRequestBody(final String requestBody) {
        this.requestBody = requestBody;
    }

    public void setResourceId(final Long resourceId) {
        this.resourceId = resourceId;
    }

    public void setResourceName(final String resourceName) {
        this.resourceName = resourceName;
    }

    public void setResponseBody(final String responseBody) {
        this.responseBody = responseBody;
    }

    public void setStoreResourceLocally(final boolean storeResourceLocally) {
        this.storeResourceLocally = storeResourceLocally;
    }
}
