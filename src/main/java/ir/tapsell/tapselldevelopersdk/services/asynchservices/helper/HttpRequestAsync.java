package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import ir.tapsell.tapselldevelopersdk.NoProguard;
import ir.tapsell.tapselldevelopersdk.services.SdkHeaders;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionRequest;
import ir.tapsell.tapselldevelopersdk.services.asynchservices.core.HttpConnectionUtility;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs preProcess, then failed or successfull, then postPorcess, handing each result forward
 * through the preProcess and process fields.
 */
public abstract class HttpRequestAsync<A, B, OUT> extends HttpConnectionRequest
    implements NoProguard {
  A preProcess;
  B process;
  private Map<String, Object> data;
  private String url;
  private Map<String, String> header;
  private Handler handler;

  public HttpRequestAsync(String url, Map<String, Object> data, Context applicationContext) {
    super(applicationContext);
    Map<String, String> header = new SdkHeaders(applicationContext).headers;
    init(url, header, data);
  }

  private void init(String url, Map<String, String> header, Map<String, Object> data) {
    this.url = url;
    this.header = header;
    if (this.header == null) {
      this.header = new HashMap<>();
    }
    // These two entries overwrite any same-named entries from SdkHeaders.
    this.header.put("User-Agent", "Android-Agent");
    this.header.put("Accept", "application/json");

    this.data = data;
    // preProcess and postPorcess run on the main thread through this handler, while failed and
    // successfull run on whatever thread reports the result.
    handler = new Handler(Looper.getMainLooper());
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            preProcess = preProcess();
          }
        });
  }

  public Map<String, Object> getData() {
    return data;
  }

  public synchronized void setData(Map<String, Object> data) {
    this.data = data;
  }

  public synchronized void setUrl(String url) {
    this.url = url;
  }

  /**
   * Keys are appended unencoded and values URL-encoded as UTF-8, for example {q: "a b"} gives
   * url?q=a+b. A null map returns the URL unchanged and an empty map adds only "?". Values must be
   * Strings. If a cast or the encoding throws, the loop ends and the URL built so far is returned.
   */
  private String getUrlPlusGetData(String url, Map<String, Object> data) {
    if (data != null) {
      try {
        url = url + "?";
        Iterator<String> it = data.keySet().iterator();
        while (it.hasNext()) {
          String key = it.next();
          String value = (String) data.get(key);
          url = url + key;
          url = url + "=";
          url = url + URLEncoder.encode(value, "utf-8");
          if (it.hasNext()) {
            url = url + "&";
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return url;
  }

  @Override
  public String getUrl() {
    // Only GET carries data in the query string. Other methods send it through getPostWriter.
    if (this.getMethod().equals("GET")) {
      return getUrlPlusGetData(url, data);
    }
    return url;
  }

  public synchronized void setHeader(Map<String, String> header) {
    this.header = header;
  }

  @Override
  public Map<String, String> getHeader() {
    return header;
  }

  @Override
  public HttpConnectionRequest.PostWriter getPostWriter(String method) {
    return new HttpConnectionUtility.SimplePostWriter(getPostDataString(method));
  }

  protected String getPostDataString(String method) {
    // Stays null if the parameters cannot be made.
    String out = null;
    try {
      out = HttpConnectionUtility.makeParameters(data, method);
    } catch (Exception e) {
    }
    return out;
  }

  @Override
  public int requestFailure(int code) {
    Log.d("HttpSample", "failure response" + String.valueOf(code));
    // If failed throws, process keeps its earlier value, and postPorcess is still posted with
    // false.
    try {
      process = failed(code, preProcess);
    } catch (Exception e) {
      e.printStackTrace();
    }
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            postPorcess(false, process);
          }
        });

    Log.e("HttpSample", "abort request");
    return 0;
  }

  @Override
  public void requestSuccessfull(int code, InputStream stream, HttpURLConnection connection) {
    OUT out = null;
    try {
      // If reading throws, out stays null and successfull still runs with it.
      out = processInputStream(code, stream, connection);
    } catch (Exception e) {
      e.printStackTrace();
    }
    try {
      process = successfull(out, preProcess);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // postPorcess(true, ...) is posted even when processing above threw.
    callPostProcess();
  }

  protected void callPostProcess() {
    handler.post(
        new Runnable() {
          @Override
          public void run() {
            postPorcess(true, process);
          }
        });
  }

  /**
   * Do Pre-Process on the main thread.
   *
   * @return return a A Type
   */
  public A preProcess() {
    return null;
  }

  /**
   * Do Post-Process on the main thread.
   *
   * @param success true after a successful request, false after a failure.
   * @param process return value of successfull or failed function.
   */
  public void postPorcess(boolean success, B process) {}

  /**
   * After request call. Convert InputStream to OUT type.
   *
   * @param code Http response code.
   * @param stream Http InputStream.
   * @param connection Http Connection.
   * @return OUT type.
   */
  protected abstract OUT processInputStream(
      int code, InputStream stream, HttpURLConnection connection);

  /**
   * Called after a successful request, even if processInputStream returned null or failed.
   *
   * @param out OUT type variable. This variable was conducted from processInputStream.
   * @param preProcess result of preProcess.
   * @return B Type output.
   */
  public abstract B successfull(OUT out, A preProcess);

  /**
   * If request was not successfull then this function is called.
   *
   * @param code Http response code.
   * @param preProcess result of preProcess.
   * @return B Type output.
   */
  public abstract B failed(int code, A preProcess);

  /**
   * Check this call has cache support.
   *
   * @return whether responses of this call may be cached.
   */
  @Override
  public boolean cacheIsEnabled() {
    return false;
  }

  @Override
  @SuppressLint("DefaultLocale")
  public String getCacheKey() {
    // The key depends on method, URL, headers and data, so a change to any of them gives a
    // different key.
    String cacheId =
        getMethod() + url + getHeader() + getData();
    MessageDigest messageDigest = null;
    try {
      messageDigest = MessageDigest.getInstance("SHA-512");
    } catch (NoSuchAlgorithmException e) {
      e.printStackTrace();
    }
    // A SHA-512 digest is 64 bytes, which Base64 turns into 86 characters with no "=" padding.
    // Without NO_WRAP a newline is inserted after 76 characters.
    String encodedMessage =
        Base64.encodeToString(messageDigest.digest(cacheId.getBytes()), Base64.NO_PADDING);
    // Lowercasing and dropping "+", "/" and the newline leave a key made only of a-z, 0-9, "_" and
    // "-". The first 64 characters are kept.
    return encodedMessage.toLowerCase().replaceAll("[^a-z0-9_-]", "").subSequence(0, 64).toString();

  }
}
