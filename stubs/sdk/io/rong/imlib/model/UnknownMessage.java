/*
 * Stand-in for the RongCloud IM client, which no reachable registry serves: an in-process
 * replacement of the parts the app calls.
 */
package io.rong.imlib.model;

/** A message whose type was never registered with registerMessageType. */
public class UnknownMessage extends MessageContent {
}
