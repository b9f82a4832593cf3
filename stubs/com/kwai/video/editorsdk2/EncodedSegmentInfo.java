package com.kwai.video.editorsdk2;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) segment report. The stand-in exporter writes
 * whole files and never reports segments.
 */
public class EncodedSegmentInfo {
}
