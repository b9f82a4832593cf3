/*
 * Builds a FaceSmooth by loading NormalFaceSmooth by name and calling its no-argument constructor.
 * If the class is missing, cannot be constructed or is not a FaceSmooth, it logs the failure and
 * returns a NoOpFaceSmooth, so the result is never null.
 */
package com.kwai.video.editorsdk2.facesmooth;

import com.kwai.video.editorsdk2.logger.EditorSdkLogger;

public class FaceSmoothFactory {
    public static FaceSmooth createFaceSmooth() {
        FaceSmooth faceSmooth;

        try {
            Class normalClz = Class.forName("com.kwai.video.editorsdk2.facesmooth.NormalFaceSmooth");
            try {
                faceSmooth = (FaceSmooth)normalClz.newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                faceSmooth = new NoOpFaceSmooth();
                EditorSdkLogger.d("can not create NormalFaceSmooth");
            }

        } catch (Exception e) {
            EditorSdkLogger.d("can not find NormalFaceSmooth class");
            e.printStackTrace();
            faceSmooth = new NoOpFaceSmooth();
        }
        return faceSmooth;
    }
}
