package app.util;

import e.m.w;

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
        Iterator iterator = w.i($this$forEach).iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            consumer.accept((T) entry.getKey(), (U) entry.getValue());
        }
    }

    public static final <T> List<T> takeItems(List<? extends T> $this$take, int i) {
        return e.v.f_2.h(e.v.f_2.f(e.m.g_2.h($this$take), i));
    }
}
