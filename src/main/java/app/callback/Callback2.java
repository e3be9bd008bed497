/*
 * A one-argument callback: invoke receives a single value of type T.
 */
package app.callback;

public interface Callback2<T> {
    void invoke(T t);
}
