/*
 * Wraps an ArrayDeque as a queue capped at 2000 elements that evicts from the head when full, so
 * adding never fails and the newest entries are kept. Queue and collection calls not overridden
 * here are forwarded to the deque by the delegating base classes, and null arguments are rejected.
 */
package com.kuaishou.android.vader.queue;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Queue;

public final class BoundedQueue<E> extends DelegatingQueue<E> {
    private final Queue<E> queue;
    final int capacity;

    private BoundedQueue() {
        this.queue = new ArrayDeque(2000);
        this.capacity = 2000;
    }

    public static <E> BoundedQueue<E> create() {
        return new BoundedQueue();
    }

    protected final Queue<E> queue() {
        return this.queue;
    }

    /**
     * offer goes through add so the eviction rule applies, and it answers true for any non-null
     * element.
     */
    public final boolean offer(E e) {
        return add(e);
    }

    public final boolean add(E e) {
        if (e == null) {
            throw new IllegalArgumentException();
        } else if (this.capacity == 0) {
            return true;
        } else {
            // When full, the oldest element is dropped to make room.
            if (size() == this.capacity) {
                // With 2000 elements stored, adding a 2001st removes the head first and then
                // appends, so the size stays at 2000.
                this.queue.remove();
            }
            this.queue.add(e);
            return true;
        }
    }

    public final boolean addAll(Collection<? extends E> collection) {
        // Bulk adds throw, so callers must add elements one at a time through add.
        throw new UnsupportedOperationException();
    }

    public final boolean contains(Object obj) {
        if (obj != null) {
            return this.queue.contains(obj);
        }
        throw new IllegalArgumentException();
    }

    public final boolean remove(Object obj) {
        if (obj != null) {
            return this.queue.remove(obj);
        }
        throw new IllegalArgumentException();
    }

    protected final Collection collection() {
        return this.queue;
    }

    protected final Object delegate() {
        return this.queue;
    }
}
