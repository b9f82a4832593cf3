/*
 * Interface with no methods, used as the type of the listener fields in the group managers.
 */
package com.kwai.imsdk.group;

public interface GroupListener {
}
