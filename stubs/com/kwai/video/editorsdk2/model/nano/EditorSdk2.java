package com.kwai.video.editorsdk2.model.nano;

import com.google.protobuf.nano.CodedInputByteBufferNano;
import com.google.protobuf.nano.CodedOutputByteBufferNano;
import com.google.protobuf.nano.InvalidProtocolBufferNanoException;
import com.google.protobuf.nano.MessageNano;
import com.google.protobuf.nano.WireFormatNano;

import java.io.IOException;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) model protos: plain nano messages holding the
 * fields the project reads and writes. Only TimeRange is written on the wire (it travels inside
 * ClipTimeMessages); the other messages serialise empty and skip every field when parsed.
 */
public final class EditorSdk2 {

    private EditorSdk2() {
    }

    /** Base of the stand-in messages: parsing skips every field. */
    public abstract static class Message extends MessageNano {
        @Override
        public MessageNano mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0 || !WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    public static final class TimeRange extends Message {
        public long id;
        public double start;
        public double duration;

        @Override
        public void writeTo(CodedOutputByteBufferNano output) throws IOException {
            if (Double.doubleToLongBits(start) != 0) {
                output.writeDouble(1, start);
            }
            if (Double.doubleToLongBits(duration) != 0) {
                output.writeDouble(2, duration);
            }
            super.writeTo(output);
        }

        @Override
        protected int computeSerializedSize() {
            int size = super.computeSerializedSize();
            if (Double.doubleToLongBits(start) != 0) {
                size += CodedOutputByteBufferNano.computeDoubleSize(1, start);
            }
            if (Double.doubleToLongBits(duration) != 0) {
                size += CodedOutputByteBufferNano.computeDoubleSize(2, duration);
            }
            return size;
        }

        @Override
        public TimeRange mergeFrom(CodedInputByteBufferNano input) throws IOException {
            while (true) {
                int tag = input.readTag();
                if (tag == 0) {
                    return this;
                } else if (tag == 9) {
                    start = input.readDouble();
                } else if (tag == 17) {
                    duration = input.readDouble();
                } else if (!WireFormatNano.parseUnknownField(input, tag)) {
                    return this;
                }
            }
        }
    }

    public static final class Rational extends Message {
        public long num;
        public long den;
    }

    public static final class Color extends Message {
        public float red;
        public float green;
        public float blue;
        public float alpha;
    }

    /** Position in percent of the frame (50 = centre), scale in percent (100 = natural), rotation in degrees. */
    public static final class AssetTransform extends Message {
        public double positionX;
        public double positionY;
        public double scaleX;
        public double scaleY;
        public double rotate;
        public double opacity;
    }

    /** Crop window in source pixels; transform.positionX/Y is where the source centre sits in it, in percent. */
    public static final class CropOptions extends Message {
        public int width;
        public int height;
        public AssetTransform transform;
    }

    public static final class BlurOptions extends Message {
        public int type;
        public float gaussianBlurRadius;
    }

    public static final class PaddingAreaImageOptions extends Message {
        public String path = "";
        public BlurOptions blurOptions;
    }

    public static final class PaddingAreaOptions extends Message {
        public Color color;
        public PaddingAreaImageOptions image;
        public boolean useCurrentFrame;
    }

    public static final class PictureAdjustmentParam extends Message {
    }

    public static final class InputFileOptions extends Message {
        public Rational frameRate;
    }

    /** What the stand-in learned about a media file when the project was created. */
    public static final class ProbedFile extends Message {
        public boolean isImage;
        public int width;
        public int height;
        public int rotation;
        public double duration;
    }

    public static final class TrackAsset extends Message {
        public String assetPath = "";
        public ProbedFile probedAssetFile;
        public int positioningMethod;
        public PictureAdjustmentParam pictureAdjustmentParam;
        public AssetTransform assetTransform;
        public PaddingAreaOptions paddingAreaOptions;
        public TimeRange clippedRange;
        public CropOptions cropOptions;
        public InputFileOptions assetPathOptions;
    }

    public static final class SubAssetAnimationKeyFrame extends Message {
        public double duration;
        public AssetTransform assetTransformation;
    }

    public static final class AnimatedSubAsset extends Message {
        public String assetPath = "";
        public ProbedFile probedAssetFile;
        public TimeRange displayRange;
        public TimeRange clippedRange;
        public SubAssetAnimationKeyFrame[] keyFrames;
    }

    public static final class VideoEditorProject extends Message {
        public TrackAsset[] trackAssets;
        public AnimatedSubAsset[] animatedSubAssets;
        public int projectOutputWidth;
        public int projectOutputHeight;
        public Color marginColor;
    }

    public static final class ExportOptions extends Message {
        public int width;
        public int height;
        public String x264Params = "";
        public String x264Preset = "";
        public boolean noFastStart;
    }

    public static final class RenderRange extends Message {
        public TimeRange range;
    }

    public static final class EditorSdkError extends Message {
        public int type;
        public int code;
        public String message = "";
    }

    public static final class AndroidDecoderConfig extends Message {
        public int cvdType;
        public boolean cvdCacheOn;
        public int tvdType;
    }

    public static final class TimeMapParams extends Message {
    }

    public static final class BeautyFilterParam extends Message {
    }

    public static final class ColorFilterParam extends Message {
    }

    public static final class EnhanceFilterParam extends Message {
        public boolean enableEnhanceFilter;
    }

    public static final class RectF extends Message {
        public float left;
        public float top;
        public float right;
        public float bottom;
    }

    public static final class MvReplaceRule extends Message {
        public String key = "";
        public boolean val;
    }

    public static final class MvPhotoInfo extends Message {
        public int time;
        public MvReplaceRule[] rules;
    }

    public static final class ReplaceableAreaInfo extends Message {
        public String refId = "";
        public String layerId = "";
        public RectF rect;
    }

    public static final class MvReplaceableAreaDetail extends Message {
        public MvPhotoInfo info;
        public ReplaceableAreaInfo[] replaceableAreaDetail;
    }

    public static final class AllMvReplaceableAreaDetail extends Message {
        public MvReplaceableAreaDetail[] details;

        public AllMvReplaceableAreaDetail clear() {
            details = null;
            return this;
        }
    }

    public static final class KwaiMvParam extends Message {
        public int encyptedMethod;
        public String templateDirectory = "";
        public String configJsonPath = "";
        public int blendMode;
        public int renderOrder;
        public MvPhotoInfo[] mvPhotoInfos = new MvPhotoInfo[0];

        public static KwaiMvParam parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new KwaiMvParam(), data);
        }
    }

    public static final class ExternalFilterRequest extends Message {
        public double pts;
        public int targetFbo;
        public int[] widths = new int[0];
        public int[] heights = new int[0];
        public int[] textures = new int[0];

        public static ExternalFilterRequest parseFrom(byte[] data) throws InvalidProtocolBufferNanoException {
            return MessageNano.mergeFrom(new ExternalFilterRequest(), data);
        }
    }
}
