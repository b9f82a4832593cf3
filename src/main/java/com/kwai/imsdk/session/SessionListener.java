/*
 * Interface with no methods, used as the type of SessionManager's listener field.
 */
package com.kwai.imsdk.session;

public interface SessionListener {

}
