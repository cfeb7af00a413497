/*
 * Reads a response body into a String for subclasses, using the method given to the constructor or
 * GET when none is given.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import android.content.Context;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionUtility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * String request http.
 */
public abstract class HttpRequestSample<A, B> extends HttpRequestAsync<A, B, String>
    implements NoProguard {
  /**
   * With GET, getUrl puts data in the query string, while any other method sends it through the
   * post writer.
   */
  private String method = "GET";

  public HttpRequestSample(String url, Map<String, Object> data, Context appContext) {
    super(url, data, appContext);
  }

  public HttpRequestSample(
      String url, Map<String, Object> data, String method, Context appContext) {
    super(url, data, appContext);
    // getUrl checks for "GET" with a case-sensitive equals, so "get" would not append the query.
    this.method = method;
  }

  @Override
  protected String processInputStream(int code, InputStream stream, HttpURLConnection connection) {
    // If reading fails, successfull receives this empty string rather than null.
    String data = "";
    try {
      data = HttpConnectionUtility.getStringFromStream(stream);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return data;
  }

  @Override
  public String getMethod() {
    return method;
  }
}
