package ir.tapsell.tapselldevelopersdk;

/**
 * Marker for classes whose names must survive code shrinking, because Unity, Gson or the manifest
 * reach them by name.
 */
public interface NoProguard {
}
