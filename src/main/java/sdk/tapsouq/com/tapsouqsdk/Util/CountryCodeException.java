/*
 * Defines a checked exception whose only state is the message string passed up to Exception's
 * constructor.
 */
package sdk.tapsouq.com.tapsouqsdk.Util;

public class CountryCodeException extends Exception {
    public CountryCodeException(String message) {
        super(message);
    }
}
