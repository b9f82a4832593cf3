package com.kwai.video.editorsdk2;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) second preview listener type; it carries the
 * same callbacks as PreviewEventListener.
 */
public interface PreviewEventListenerV2 extends PreviewEventListener {
}
