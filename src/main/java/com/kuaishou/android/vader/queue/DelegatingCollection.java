/*
 * Forwards every Collection method to whatever the subclass's collection() returns, and uses that
 * same collection as the delegate for toString. Subclasses supply only that accessor and override
 * the methods that need different rules. Each operation calls collection() again, so the backing
 * store is looked up fresh every time.
 */
package com.kuaishou.android.vader.queue;

import java.util.Collection;
import java.util.Iterator;

public abstract class DelegatingCollection<E> extends DelegatingObject implements Collection<E> {
    /**
     * Called by every forwarded method; a null result makes each of them throw
     * NullPointerException.
     */
    protected abstract Collection<E> collection();

    public Iterator<E> iterator() {
        return collection().iterator();
    }

    protected Object delegate() {
        return collection();
    }

    protected DelegatingCollection() {
    }

    public int size() {
        return collection().size();
    }

    public boolean removeAll(Collection<?> collection) {
        return collection().removeAll(collection);
    }

    public boolean isEmpty() {
        return collection().isEmpty();
    }

    public boolean contains(Object obj) {
        return collection().contains(obj);
    }

    public boolean add(E e) {
        return collection().add(e);
    }

    public boolean remove(Object obj) {
        return collection().remove(obj);
    }

    public boolean containsAll(Collection<?> collection) {
        return collection().containsAll(collection);
    }

    public boolean addAll(Collection<? extends E> collection) {
        return collection().addAll(collection);
    }

    public boolean retainAll(Collection<?> collection) {
        return collection().retainAll(collection);
    }

    public void clear() {
        collection().clear();
    }

    public Object[] toArray() {
        return collection().toArray();
    }

    public <T> T[] toArray(T[] tArr) {
        return collection().toArray(tArr);
    }
}
