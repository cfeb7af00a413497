/*
 * Turns a response body into a Bitmap and always sends the request as GET, leaving the A and B
 * types and the successfull and failed callbacks to subclasses.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.tapsell.tapselldevelopersdk.NoProguard;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Map;

public abstract class HttpRequestImage<A, B> extends HttpRequestAsync<A, B, Bitmap>
    implements NoProguard {

  public HttpRequestImage(
      String url, Map<String, String> header, Map<String, Object> data, Context appContext) {
    // Headers come from SdkHeaders inside the parent constructor, so the header argument is not
    // passed on.
    super(url, data, appContext);
  }

  @Override
  protected Bitmap processInputStream(int code, InputStream stream, HttpURLConnection connection) {
    try {
      BufferedInputStream bufferedInputStream = new BufferedInputStream(stream);
      // A body that cannot be decoded gives a null bitmap, which still reaches successfull.
      Bitmap bitmap = BitmapFactory.decodeStream(bufferedInputStream);
      stream.close();
      bufferedInputStream.close();
      return bitmap;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    // After an I/O error, successfull likewise receives null.
    return null;
  }

  @Override
  public String getMethod() {
    // Because the method is GET, getUrl appends data to the URL as a query string.
    return "GET";
  }
}
