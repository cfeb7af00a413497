/*
 * Exposes one permission name string as a constant nested under a permission class.
 */
package ir.tapsell.tapselldevelopersdk;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.example.app.permission.C2D_MESSAGE";
    }
}
