/** Stand-in for the Facebook login SDK (sign-in service, not available here): a login error. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
