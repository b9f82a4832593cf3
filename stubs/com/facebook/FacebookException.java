/* Stand-in for the Facebook SDK's exception (sign-in service, not rebuilt): plain, called members only. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
