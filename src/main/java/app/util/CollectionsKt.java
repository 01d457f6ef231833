/*
 * Static helpers that pass each element of a list or map to a callback, or copy a list's leading
 * items into a new list.
 */
package app.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CollectionsKt {
    public static final <T> void forEachItem(List<? extends T> list, ItemConsumer<T> consumer) {
        Iterator<? extends T> iterator = list.iterator();
        while (iterator.hasNext()) {
            consumer.accept(iterator.next());
        }
    }

    public static final <T, U> void forEachEntry(Map<T, ? extends U> map, PairConsumer<T, U> consumer) {
        Iterator<? extends Map.Entry<T, ? extends U>> iterator = map.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<T, ? extends U> entry = iterator.next();
            // Key and value are passed separately, in the map's own iteration order.
            consumer.accept(entry.getKey(), entry.getValue());
        }
    }

    public static final <T> List<T> takeItems(List<? extends T> list, int count) {
        // Gives the first count items, or all of them when count exceeds the size; a negative
        // count makes Kotlin's take throw IllegalArgumentException.
        return kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.take(kotlin.collections.CollectionsKt.asSequence(list), count));
    }
}
