package com.kwai.video.editorsdk2;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) internal error: thrown when a project cannot be
 * built, loaded or sized.
 */
public class EditorSdk2InternalErrorException extends Exception {
    public EditorSdk2InternalErrorException(String message) {
        super(message);
    }
}
