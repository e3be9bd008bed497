/*
 * A callback with no argument and no result, run through invoke.
 */
package app.callback;

public interface Action {
    void invoke();
}
