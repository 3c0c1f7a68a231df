/*
 * Checked exception holding just a message, so callers must catch it or declare it in throws.
 */
package sdk.tapsouq.com.tapsouqsdk.Util;

public class LanguageCodeException extends Exception {
    public LanguageCodeException(String message) {
        super(message);
    }
}
