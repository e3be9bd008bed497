/*
 * Both value types are chosen by the user of the interface; invoke receives the two values
 * together.
 */
package callback;

/** Told of a slider's progress and whether the user moved it. */
public interface SliderCallback<A, B> {
    void invoke(A a, B b);
}
