/*
 * Declares an empty public class with no fields or methods.
 */
package com.bratera.main;

public class EmptyStub {

}
