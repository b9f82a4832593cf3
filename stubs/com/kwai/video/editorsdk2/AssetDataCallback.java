package com.kwai.video.editorsdk2;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) receiver of sub-asset texture and pixel data;
 * the stand-in resolver hands it nothing.
 */
public class AssetDataCallback {
}
