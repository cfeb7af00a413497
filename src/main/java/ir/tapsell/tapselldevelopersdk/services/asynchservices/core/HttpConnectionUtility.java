/*
 * Sends HTTP requests through HttpURLConnection and packs the status code, body stream and
 * connection into an HttpUtilityResponse. getDataFromUrl builds a parameter string with
 * makeParameters. For GET it appends that string to the URL as a query; for any other method it
 * hands the string to a SimplePostWriter. It then calls getDataFromUrlRaw, which maps the
 * POST_BODY pseudo-method to a real POST with a JSON content type, writes the body and returns a
 * stream only for 2xx codes. Checked exceptions are rethrown as they are through sneakyThrow, so
 * no method here declares them.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.core;

import com.google.gson.Gson;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionRequest.PostWriter;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.helper.GsonHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpConnectionUtility implements NoProguard {

    public static final String REQUEST_POST = "POST";
    /**
     * Not an HTTP verb: getDataFromUrlRaw sends it as POST with Content-Type application/json, and
     * makeParameters serializes the map with Gson instead of form-encoding it.
     */
    public static final String REQUEST_POST_BODY = "POST_BODY";
    public static final String REQUEST_GET = "GET";
    public static final int NETWORK_ERROR = -1;
    /**
     * Milliseconds, applied only as the connect timeout; no read timeout is set here.
     */
    public static final int TIME_OUT = 7000;

    public static HttpUtilityResponse getDataFromUrl(String url, String method, Map<String, Object> params, Map<String, String> header) {
        String parameters = makeParameters(params, method);
        PostWriter postWriter = null;
        if (REQUEST_GET.equals(method)) {
            // An empty parameter string leaves the URL untouched, so no bare "?" is added.
            if (!parameters.isEmpty())
                url += "?" + parameters;
        } else
            postWriter = new SimplePostWriter(parameters);
        return getDataFromUrlRaw(url, method, postWriter, header);
    }


    public static HttpUtilityResponse getDataFromUrlRaw(String url, String method, PostWriter postWriter, Map<String, String> header) {
        HttpURLConnection connection;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            if (method.equals(REQUEST_POST_BODY)) {
                connection.setRequestProperty("Content-Type", "application/json");
            }
            // The request method is set after the JSON content type, and POST_BODY is translated
            // to POST because HttpURLConnection accepts only real verbs.
            connection.setRequestMethod(method.equals(REQUEST_POST_BODY) ? "POST" : method);
            connection.setConnectTimeout(TIME_OUT);
            if (header != null && header.size() > 0)
                for (String key : header.keySet()) {
                    connection.setRequestProperty(key, header.get(key));
                }
            // setDoOutput must be called before getOutputStream; GET never opens an output stream,
            // and a null writer marks the connection for output but writes nothing.
            if (!REQUEST_GET.equals(method)) {
                connection.setDoOutput(true);
                if (postWriter != null)
                    postWriter.writeData(connection.getOutputStream());
            }
            int responseCode;
            InputStream inputStream;
            try {
                // A first IOException is swallowed and the code is read once more; a second
                // failure reaches the outer catch and is rethrown.
                responseCode = connection.getResponseCode();
            } catch (IOException e) {
                responseCode = connection.getResponseCode();
            }
            HttpUtilityResponse response = null;
            // Only 200..299 gets a stream. For example, a 404 disconnects the connection and
            // returns a response with code 404 and a null stream.
            if (responseCode >= 200 && responseCode < 300) {
                inputStream = connection.getInputStream();
                // The connection stays open here, and the reader of this stream is left to close
                // it.
                response = new HttpUtilityResponse(responseCode, inputStream, connection);
            } else {
                connection.disconnect();
                response = new HttpUtilityResponse(responseCode, null, connection);
            }
            return response;
        } catch (Exception e) {
            throw HttpConnectionUtility.<RuntimeException>sneakyThrow(e);
        }
    }

    /**
     * Reads all lines with the platform default charset and joins them with no separator, so line
     * breaks are dropped; a null stream yields "".
     */
    public static String getStringFromStream(InputStream inputStream) {
        String line;
        StringBuffer stringBuffer = new StringBuffer();
        if (inputStream != null) {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            try {
                while ((line = bufferedReader.readLine()) != null) {
                    stringBuffer.append(line);
                }
                bufferedReader.close();
                return stringBuffer.toString();
            } catch (Exception e) {
                throw HttpConnectionUtility.<RuntimeException>sneakyThrow(e);
            }
        } else return "";
    }

    /**
     * POST_BODY turns the whole map into JSON. Other methods build key=value pairs joined by "&".
     * Values are URL-encoded as UTF-8, keys are not, and null values are skipped. For example,
     * {a:"x y", b:null} gives "a=x+y". Each value is cast to String, so a non-String value throws
     * a ClassCastException, which is rethrown.
     */
    public static String makeParameters(Map<String, Object> params, String method) {
        String parameterBody = "";
        try {
            if (method.equals(REQUEST_POST_BODY)) {
                Gson gson = GsonHelper.getCustomGson();
                parameterBody = gson.toJson(params);
            } else {
                if (params != null && params.size() > 0) {
                    for (String key : params.keySet()) {
                        if (params.get(key) != null)
                            parameterBody = parameterBody + key + "=" + URLEncoder.encode((String) params.get(key), "UTF-8") + "&";
                    }
                    // drop the trailing '&'
                    if (parameterBody.length() > 0)
                        parameterBody = parameterBody.substring(0, parameterBody.length() - 1);
                }
            }
        } catch (Exception ex) {
            throw HttpConnectionUtility.<RuntimeException>sneakyThrow(ex);
        }
        return parameterBody;
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T erases to Throwable, so the cast does no check and the original exception propagates
        // unchanged; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) throwable;
    }


    /**
     * Writes the stored string as UTF-8 bytes and then closes the stream, which ends the request
     * body, so it suits a single write.
     */
    public static class SimplePostWriter implements PostWriter {
        private String parameters;

        public SimplePostWriter(String parameterBody) {
            this.parameters = parameterBody;
        }

        @Override
        public void writeData(OutputStream outputStream) {
            try {
                DataOutputStream wr = new DataOutputStream(outputStream);
                wr.write(parameters.getBytes("UTF-8"));
                wr.flush();
                wr.close();
            } catch (Exception e) {
                throw HttpConnectionUtility.<RuntimeException>sneakyThrow(e);
            }
        }
    }
}
