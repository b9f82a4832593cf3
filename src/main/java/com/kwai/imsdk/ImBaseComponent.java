/*
 * Empty abstract base class with only a public no-argument constructor.
 */
package com.kwai.imsdk;

public abstract class ImBaseComponent {

    public ImBaseComponent() {
    }
}
