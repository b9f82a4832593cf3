/*
 * Declares an empty abstract static nested base class that adds no members or behavior.
 */
package com.kwai.imsdk.internal.e;

public final class ConnectionHolder {

    public abstract static class ConnectionBase {

    }


}
