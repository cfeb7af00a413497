/*
 * Holds the result of one HTTP call: the status code, the body stream and the connection.
 * getDataFromUrlRaw leaves the stream null, with the connection already disconnected, whenever the
 * code is outside 200..299.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.InputStream;
import java.net.HttpURLConnection;

public class HttpUtilityResponse implements NoProguard {
    private int responseCode;
    /**
     * Null for non-2xx responses built by getDataFromUrlRaw.
     */
    private InputStream response;
    private HttpURLConnection connection;

    public HttpUtilityResponse(int responseCode, InputStream response, HttpURLConnection connection){
        setResponceCode(responseCode);
        setResponse(response);
        setConnection(connection);
    }
    public int getResponceCode() {
        return responseCode;
    }

    public void setResponceCode(int responceCode) {
        this.responseCode = responceCode;
    }

    public InputStream getResponse() {
        return response;
    }

    public void setResponse(InputStream response) {
        this.response = response;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }

    public void setConnection(HttpURLConnection connection) {
        this.connection = connection;
    }
}
