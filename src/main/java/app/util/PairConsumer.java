/*
 * Callback taking two values, such as a map entry's key and value.
 */
package app.util;

public interface PairConsumer<T,U> {
    void accept(T t, U u);
}
