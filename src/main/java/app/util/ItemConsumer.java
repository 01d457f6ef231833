package app.util;

/**
 * Consumer of individual items inside a collection.
 *
 */
public interface ItemConsumer<T> {
    /**
     * Called once for each item, in the collection's iteration order.
     */
    void accept(T item);
}
