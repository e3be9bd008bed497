/*
 * A no-argument callback with a single method, so a lambda can implement it.
 */
package callback;

/** Told when the playback controls hide. */
public interface ControlsListener {
    void invoke();
}
