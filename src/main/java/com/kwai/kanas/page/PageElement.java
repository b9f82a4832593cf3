/*
 * Immutable name and param pair stored on a PageRecord through setElement; toString prints
 * element(name, param).
 */
package com.kwai.kanas.page;

public final class PageElement {
    public final String name;
    public final String param;

    public PageElement(String name, String param) {
        this.name = name;
        this.param = param;
    }

    @Override
    public final String toString() {
        return "element(" + name + ", " + param + ")";
    }
}
