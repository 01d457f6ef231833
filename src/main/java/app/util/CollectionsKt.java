package app.util;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class CollectionsKt {
    public static final <T> void forEachItem(List<? extends T> $this$forEach, ItemConsumer<T> consumer) {
        // Items are passed in list order; changing the list during the loop may throw.
        Iterator<? extends T> iterator = $this$forEach.iterator();
        while (iterator.hasNext()) {
            consumer.accept(iterator.next());
        }
    }

    public static final <T, U> void forEachEntry(Map<T, ? extends U> $this$forEach, PairConsumer<T, U> consumer) {
        Iterator iterator = $this$forEach.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            consumer.accept((T) entry.getKey(), (U) entry.getValue());
        }
    }

    public static final <T> List<T> takeItems(List<? extends T> $this$take, int i) {
        return kotlin.sequences.SequencesKt.toList(kotlin.sequences.SequencesKt.take(kotlin.collections.CollectionsKt.asSequence($this$take), i));
    }
}
