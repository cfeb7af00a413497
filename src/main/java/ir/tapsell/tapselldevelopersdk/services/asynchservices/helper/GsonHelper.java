/*
 * One Gson with default settings, built when the class loads and returned on every call.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.helper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The Gson that reads and writes every request and reply of the SDK.
 */
public class GsonHelper {
  private static final Gson gson = new GsonBuilder().create();

  public static Gson getCustomGson() {
    return gson;
  }
}
