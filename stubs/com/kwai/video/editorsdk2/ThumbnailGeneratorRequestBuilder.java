package com.kwai.video.editorsdk2;

/**
 * Stand-in for the native editor SDK's (EditorSdk2) thumbnail request builder. A position index
 * is turned into a time with the generator's interval; the tolerance is accepted and unused (the
 * stand-in draws the requested time itself).
 */
public class ThumbnailGeneratorRequestBuilder {
    private final ThumbnailGenerator generator;
    private int width;
    private int height;
    private double time;

    ThumbnailGeneratorRequestBuilder(ThumbnailGenerator generator, int width, int height) {
        this.generator = generator;
        this.width = width;
        this.height = height;
    }

    public ThumbnailGeneratorRequestBuilder setThumbnailSize(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    public ThumbnailGeneratorRequestBuilder setTolerance(double tolerance) {
        return this;
    }

    public ThumbnailGeneratorRequestBuilder setPositionByPositionIndex(int index) {
        time = generator.timeOf(index);
        return this;
    }

    public ThumbnailGeneratorRequest build() {
        return new ThumbnailGeneratorRequest(width, height, time);
    }
}
