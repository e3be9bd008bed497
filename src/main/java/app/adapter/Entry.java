/*
 * Mutable holder pairing a value with an integer priority and an index.
 */
package app.adapter;

public class Entry<T> {
    public int priority;
    public T value;
    public int index;
}
