/*
 * Plain holder with one public mutable field; bundle stays null until a caller assigns it.
 */
package xyz.fenverio.lolita.business.dispatch.processor.factory;

import android.os.Bundle;

/**
 * Holds the extras handed to the route processors DispatcherActivity builds for a link.
 */
public final class UiRouteProcessorFactory {
    public Bundle bundle;
}
