/*
 * Stand-in for the RongCloud IM client, which no reachable registry serves: an in-process
 * replacement of the parts the app calls.
 */
package io.rong.imlib;

public class AnnotationNotFoundException extends Exception {
    public AnnotationNotFoundException(String message) {
        super(message);
    }
}
