/*
 * init takes the raw reply body and returns a boolean; the other three describe that body.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

/**
 * Reads a reply body: whether it says success, its message and its failure code.
 */
public interface FailSuccessInterface {
	boolean init(String responce);

	String getMessage();

	boolean isSuccessful();

	int getFailureCode();
}
