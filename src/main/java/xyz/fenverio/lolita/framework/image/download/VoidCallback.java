/*
 * Callback interface that takes no arguments and returns nothing.
 */
package xyz.fenverio.lolita.framework.image.download;

@FunctionalInterface
public interface VoidCallback {
    void callback();
}
