/*
 * Holds an optional Bundle of extras for a dispatch step.
 */
package xyz.fenverio.lolita.business.dispatch.processor.args;

import android.os.Bundle;

public final class DispatchArgs {
    public Bundle extras;

    public DispatchArgs() {
    }

}
