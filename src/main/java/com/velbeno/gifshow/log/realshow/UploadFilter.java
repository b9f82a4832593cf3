/*
 * Judges a Base64 batch body; true lets the reporter dequeue it.
 */
package com.velbeno.gifshow.log.realshow;

public interface UploadFilter {

    boolean accept(String dataBody);
}
