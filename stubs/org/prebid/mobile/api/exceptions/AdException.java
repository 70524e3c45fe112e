// Stand-in for the ad SDK's ad error (outside code): a type and a message.
package org.prebid.mobile.api.exceptions;

public class AdException extends Exception {
    public AdException(String type, String message) {
        super(type + ": " + message);
    }
}
