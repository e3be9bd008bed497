/*
 * Carries one event over the app bus. It holds an int type chosen by the sender, an optional typed
 * payload, a numeric code and a free extra object.
 */
package app.event;

/**
 * 通用事件
 */

public class CustomEvent<T> {
    public T payload;
    public int type;
    public long code;
    public Object extra;

    public CustomEvent(int type) {
        this.type = type;
    }

    public CustomEvent(T payload, int type) {
        super();
        this.payload = payload;
        this.type = type;
    }

    /**
     * code stays 0 with the other constructors, and extra is set only by assigning the public
     * field.
     */
    public CustomEvent(T payload, int type, long code) {
        this(payload, type);
        this.code = code;
    }

    @Override
    public String toString() {
        return "CustomEvent" +
                "{"
                + "t=" + payload
                + ", type=" + type
                + ", code=" + code
                + ", other=" + extra
                + "}";
    }
}
