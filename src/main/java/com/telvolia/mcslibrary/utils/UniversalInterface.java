/*
 * A generic one-method callback that takes a value of type E and returns a T.
 */
package com.telvolia.mcslibrary.utils;

public interface UniversalInterface<T,E> {
    T todo(E data);
}
