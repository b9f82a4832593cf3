/*
 * Bridges an MV template export object (FMAEExport) into the editor's frame rendering. init parses
 * a serialized KwaiMvParam, creates the exporter with the key preset chosen by encyptedMethod,
 * sets up a blend renderer, records the replaceable areas for each MV photo and initializes face
 * smoothing. render parses a per-frame ExternalFilterRequest, optionally runs face smoothing on
 * the frame's asset data, renders the template at the frame's pts and composites the template
 * texture with the input texture into the request's target framebuffer. The sign of renderOrder
 * decides which of the two is passed as the field f and which as the argument. The collected area
 * details can be read back as serialized bytes, and release frees the native-backed objects.
 */
package com.kwai.video.editorsdk2;

import android.opengl.GLES20;

import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.kwai.FaceMagic.nativePort.FMAEAssetsManager;
import com.kwai.FaceMagic.nativePort.FMAEBlendMode;
import com.kwai.FaceMagic.nativePort.FMAEExport;
import com.kwai.video.editorsdk2.facesmooth.FaceSmooth;
import com.kwai.video.editorsdk2.facesmooth.FaceSmoothFactory;
import com.kwai.video.editorsdk2.logger.EditorSdkLogger;
import com.kwai.video.editorsdk2.model.nano.EditorSdk2;

import java.util.HashMap;
import java.util.List;

class EditorMvBridge {
    private FMAEExport exporter;
    private FMAEAssetsManager assetsManager;
    private FaceSmooth faceSmooth;
    private org.wysaid.a.e filterRenderer;
    /**
     * Allocated up front, so getAllMvReplaceableAreaDetailData returns an empty message if init
     * has not filled it.
     */
    private EditorSdk2.AllMvReplaceableAreaDetail mvReplaceableAreaDetail = new EditorSdk2.AllMvReplaceableAreaDetail();
    /**
     * Copied from the MV parameters; its sign alone selects the compositing branch in render.
     */
    private int renderOrder;

    public EditorMvBridge() {
    }

    public boolean init(byte[] mvParam) {
        EditorSdk2.KwaiMvParam kwaiMvParam;
        try {
            kwaiMvParam = EditorSdk2.KwaiMvParam.parseFrom(mvParam);
        } catch (InvalidProtocolBufferNanoException e) {
            EditorSdkLogger.e("EditorMvBridge", "Error Parsing Protobuf. Exception:" + e.toString());
            return false;
        }

        FMAEExport.DecryptKey decryptKey;
        // Values 1 to 5 select the matching preset; any other value, including 0, selects
        // DecryptKey.None.
        switch (kwaiMvParam.encyptedMethod) {
            case 1:
                decryptKey = FMAEExport.DecryptKey.Preset_1;
                break;
            case 2:
                decryptKey = FMAEExport.DecryptKey.Preset_2;
                break;
            case 3:
                decryptKey = FMAEExport.DecryptKey.Preset_3;
                break;
            case 4:
                decryptKey = FMAEExport.DecryptKey.Preset_4;
                break;
            case 5:
                decryptKey = FMAEExport.DecryptKey.Preset_5;
                break;
            default:
                decryptKey = FMAEExport.DecryptKey.None;
        }

        exporter = FMAEExport.create(kwaiMvParam.templateDirectory, kwaiMvParam.configJsonPath, decryptKey);

        // Fails for a null exporter or one reporting itself invalid; in both cases nothing after
        // this point is initialized.
        if (exporter == null || !exporter.isValid()) {
            EditorSdkLogger.e("EditorMvBridge", "Fail to create AEExport or aeExport is invalid. Check your config file");
            return false;
        }

        // blendMode is used directly as an index into FMAEBlendMode.values(), so it must lie
        // within that enum's range.
        filterRenderer = org.wysaid.a.e.a(FMAEBlendMode.values()[kwaiMvParam.blendMode].toCGEBlendMode());

        assetsManager = exporter.assetsManager();
        // Turns off loading of replaceable assets on the exporter's assets manager.
        assetsManager.setShouldLoadReplaceableAssets(false);

        renderOrder = kwaiMvParam.renderOrder;

        // Cleared before refilling so a repeated init does not keep earlier details. An empty
        // mvPhotoInfos gives a zero-length details array.
        mvReplaceableAreaDetail.clear();
        mvReplaceableAreaDetail.details = new EditorSdk2.MvReplaceableAreaDetail[kwaiMvParam.mvPhotoInfos.length];

        for (int i = 0; i < kwaiMvParam.mvPhotoInfos.length; i++) {
            EditorSdk2.MvPhotoInfo photoInfo = kwaiMvParam.mvPhotoInfos[i];
            // set current fme time
            exporter.updateTo(photoInfo.time / 1000.0f);
            
            // photoInfo.time is divided by 1000 before updateTo, for example 2500 becomes 2.5. The
            // exporter is moved to that time before the areas are queried, which is why this call
            // must come after updateTo.
            mvReplaceableAreaDetail.details[i] = buildReplaceableAreaDetail(photoInfo);
        }

        // If face smoothing fails to initialize, init returns false, but the exporter, renderer
        // and assets manager stay set, so release is still needed.
        faceSmooth = FaceSmoothFactory.createFaceSmooth();
        if (!faceSmooth.init(assetsManager)) {
            return false;
        }

        return true;
    }

    /**
     * exporter and filterRenderer are used without null checks, so render relies on an earlier
     * init that got past their creation.
     */
    public void render(byte[] frameData) {
        EditorSdk2.ExternalFilterRequest frameRequest;
        try {
            frameRequest = EditorSdk2.ExternalFilterRequest.parseFrom(frameData);
        } catch (InvalidProtocolBufferNanoException e) {
            EditorSdkLogger.e("EditorMvBridge", "Error Parsing Protobuf. Exception:" + e.toString());
            return;
        }

        if (faceSmooth != null) {
            // One callback object is passed for both callback parameters of the resolver.
            AssetDataCallback assetDataCallback = new AssetDataCallback();
            final AnimatedSubAssetResolver subAssetResolver = AnimatedSubAssetResolver.create(
                    frameRequest, assetDataCallback, assetDataCallback,
                    ExternalFilterDataFormatConfig.CpuDataFormat.CPU_DATA_FORMAT_NONE);

            // When no resolver can be built for this request, face smoothing is skipped for the
            // frame and rendering continues.
            if (subAssetResolver != null) {
                faceSmooth.process(assetsManager, subAssetResolver.getAnimatedSubAssetData());
            }
        }

        // Unlike init, pts is passed without scaling.
        exporter.updateTo((float) frameRequest.pts);
        exporter.render();
        int mvTexId = exporter.getResult();

        // The viewport uses only the first entry of widths and heights, matching textures[0] used
        // below.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameRequest.targetFbo);
        GLES20.glViewport(0, 0,
                          frameRequest.widths[0],
                          frameRequest.heights[0]);

        // The two branches swap which texture is set in the field f and which is passed to a(int),
        // and they flip the signs of the float arguments to b and a.
        if (renderOrder >= 0) {
            // MV在上
            filterRenderer.b(-1.0f);
            filterRenderer.f = mvTexId;
            filterRenderer.a(1.0f);
            filterRenderer.a(frameRequest.textures[0]);
        } else {
            // MV在下
            filterRenderer.b(1.0f);
            filterRenderer.f = frameRequest.textures[0];
            filterRenderer.a(-1.0f);
            filterRenderer.a(mvTexId);
        }
    }

    /**
     * Serializes the details collected by the last init; later renders do not change them.
     */
    public byte[] getAllMvReplaceableAreaDetailData() {
        return MessageNano.toByteArray(mvReplaceableAreaDetail);
    }

    /**
     * When rules are present, their key/val pairs become the skip map of a FMAEReplaceAreaRule;
     * otherwise the unfiltered query is used.
     */
    private EditorSdk2.MvReplaceableAreaDetail buildReplaceableAreaDetail(EditorSdk2.MvPhotoInfo info)
    {
        EditorSdk2.MvReplaceableAreaDetail detail = new EditorSdk2.MvReplaceableAreaDetail();
        detail.info = info;
        List<FMAEAssetsManager.FMAEReplaceableArea> replaceableAreas;
        if (info.rules != null && info.rules.length != 0) {
            FMAEAssetsManager.FMAEReplaceAreaRule ruleS = new FMAEAssetsManager.FMAEReplaceAreaRule();
            ruleS.skip = new HashMap<>();
            for (int i = 0; i < info.rules.length; i++) {
                // HashMap.put keeps the last value when two rules share a key.
                ruleS.skip.put(info.rules[i].key, info.rules[i].val);
            }
            replaceableAreas = exporter.getReplaceableAreas(ruleS);
        } else {
            replaceableAreas = exporter.getReplaceableAreas();
        }

        // Each area's ref id, layer id and rect edges are copied into new protobuf objects, so the
        // result holds no exporter objects.
        detail.replaceableAreaDetail = new EditorSdk2.ReplaceableAreaInfo[replaceableAreas.size()];
        for (int i = 0; i < replaceableAreas.size(); i++) {
            detail.replaceableAreaDetail[i] = new EditorSdk2.ReplaceableAreaInfo();
            detail.replaceableAreaDetail[i].refId = replaceableAreas.get(i).assetRefId;
            detail.replaceableAreaDetail[i].layerId = replaceableAreas.get(i).layerId;
            detail.replaceableAreaDetail[i].rect = new EditorSdk2.RectF();
            detail.replaceableAreaDetail[i].rect.bottom = replaceableAreas.get(i).rect.bottom;
            detail.replaceableAreaDetail[i].rect.left = replaceableAreas.get(i).rect.left;
            detail.replaceableAreaDetail[i].rect.right = replaceableAreas.get(i).rect.right;
            detail.replaceableAreaDetail[i].rect.top = replaceableAreas.get(i).rect.top;
        }

        return detail;
    }

    /**
     * Each native-backed object is released at most once for exporter and faceSmooth, since they
     * are nulled afterwards. assetsManager came from the exporter, so it is only dropped here.
     */
    public void release() {
        if (exporter != null) {
            exporter.release();
            exporter = null;
        }

        assetsManager = null;

        if (filterRenderer != null) {
            filterRenderer.b();
        }

        if (faceSmooth != null) {
            faceSmooth.release();
            faceSmooth = null;
        }
    }
}
