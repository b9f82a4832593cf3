/*
 * Adds the Queue methods on top of the collection forwarding and sends offer, poll, remove, peek
 * and element to the subclass's queue().
 */
package com.kuaishou.android.vader.queue;

import java.util.Collection;
import java.util.Queue;

public abstract class DelegatingQueue<E> extends DelegatingCollection<E> implements Queue<E> {
    protected abstract Queue<E> queue();

    /**
     * Routes the inherited Collection methods and toString to the same queue the Queue methods
     * use.
     */
    protected Collection<E> collection() {
        return queue();
    }

    protected Object delegate() {
        return queue();
    }

    protected DelegatingQueue() {
    }

    public boolean offer(E e) {
        return queue().offer(e);
    }

    public E poll() {
        return queue().poll();
    }

    public E remove() {
        return queue().remove();
    }

    public E peek() {
        return queue().peek();
    }

    public E element() {
        return queue().element();
    }
}
