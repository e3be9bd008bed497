/*
 * Stand-in for the RongCloud IM client, which no reachable registry serves: an in-process
 * replacement of the parts the app calls.
 */
package io.rong.imlib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** Names a message type: the object name its messages carry on the wire. */
@Retention(RetentionPolicy.RUNTIME)
public @interface MessageTag {
    /**
     * Only value here; RongCloud's MessageTag also has a flag that sets how its messages are
     * stored and counted.
     */
    String value();
}
