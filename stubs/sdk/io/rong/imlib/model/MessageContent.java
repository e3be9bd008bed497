/*
 * Stand-in for the RongCloud IM client, which no reachable registry serves: an in-process
 * replacement of the parts the app calls.
 */
package io.rong.imlib.model;

/** The content of a message: each type names itself with @MessageTag. */
public abstract class MessageContent {
    /**
     * Subclasses implement no encode here; RongCloud's MessageContent declares it abstract.
     */
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
