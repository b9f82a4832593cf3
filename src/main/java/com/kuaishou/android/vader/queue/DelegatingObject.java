/*
 * Gives subclasses a toString that prints whatever delegate() returns.
 */
package com.kuaishou.android.vader.queue;

public abstract class DelegatingObject {
    protected abstract Object delegate();

    protected DelegatingObject() {
    }

    public String toString() {
        return delegate().toString();
    }
}
