/*
 * Replaces the image pipeline's GIF decoding and display with JVM-only code. decoders() returns a
 * decoder config whose GIF decoder reads only the width and height from the header into a Gif
 * image. drawables() returns a drawee config whose factory turns each Gif into an
 * AnimatedDrawable2 driven by Backend. TestImages.withAnimatedGifs passes both configs to the same
 * restart.
 */
package xyz.fenverio.lolita.business;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.fresco.animation.backend.AnimationBackend;
import com.facebook.fresco.animation.drawable.AnimatedDrawable2;
import com.facebook.imageformat.DefaultImageFormats;
import com.facebook.imagepipeline.decoder.ImageDecoderConfig;
import com.facebook.imagepipeline.drawable.DrawableFactory;
import com.facebook.imagepipeline.image.CloseableImage;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the image library's native animated-GIF support, which does not load on the JVM:
 * a GIF decodes to two frames of its own size (read from its header) shown for 100 ms each, and
 * shows as an AnimatedDrawable2 that starts and stops, as it does on a device.
 */
public final class TestGifDecoding {

    private TestGifDecoding() {
    }

    /**
     * Holds only the size; it has no pixels, and closing only sets the flag that isClosed reports.
     */
    static final class Gif extends CloseableImage {
        final int width;
        final int height;
        private boolean closed;

        Gif(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        public int getSizeInBytes() {
            // Counted at 4 bytes a pixel: a 320x240 GIF reports 307200.
            return width * height * 4;
        }

        @Override
        public void close() {
            closed = true;
        }

        @Override
        public boolean isClosed() {
            return closed;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }
    }

    public static ImageDecoderConfig decoders() {
        return ImageDecoderConfig.newBuilder()
                .overrideDecoder(DefaultImageFormats.GIF, (encoded, length, quality, options) -> {
                    // logical screen size: little-endian words at bytes 6 and 8 of the header
                    byte[] header = new byte[10];
                    // read may return fewer bytes than asked, so it loops until the 10 bytes are
                    // in or the stream ends; on a stream shorter than 10 bytes the missing bytes
                    // stay 0.
                    try (InputStream in = encoded.getInputStream()) {
                        int read = 0;
                        while (read < header.length) {
                            int n = in.read(header, read, header.length - read);
                            if (n < 0) {
                                break;
                            }
                            read += n;
                        }
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                    // Bytes are masked to 0..255 before combining, low byte first: bytes 6 and 7
                    // of 0x40 and 0x01 give 64 | 256 = 320.
                    return new Gif((header[6] & 0xff) | (header[7] & 0xff) << 8,
                            (header[8] & 0xff) | (header[9] & 0xff) << 8);
                })
                .build();
    }

    public static DraweeConfig drawables() {
        return DraweeConfig.newBuilder().addCustomDrawableFactory(new DrawableFactory() {
            @Override
            public boolean supportsImageType(CloseableImage image) {
                // Only Gif images take this factory, so other images keep the pipeline's usual
                // drawables.
                return image instanceof Gif;
            }

            @Override
            public Drawable createDrawable(CloseableImage image) {
                // Each drawable gets its own backend over the decoded Gif.
                return new AnimatedDrawable2(new Backend((Gif) image));
            }
        }).build();
    }

    private static final class Backend implements AnimationBackend {
        private final Gif gif;
        private final Paint paint = new Paint();

        Backend(Gif gif) {
            this.gif = gif;
            // Every frame is the same solid magenta fill, so drawing can be seen without any frame
            // data.
            paint.setColor(Color.MAGENTA);
        }

        @Override
        public boolean drawFrame(Drawable parent, Canvas canvas, int frameNumber) {
            // Fills the parent drawable's current bounds, which is why setBounds keeps nothing;
            // returning true reports the frame as drawn.
            canvas.drawRect(parent.getBounds(), paint);
            return true;
        }

        @Override
        public int getFrameCount() {
            // With 2 frames of 100 ms each, one loop takes 200 ms of animation time.
            return 2;
        }

        @Override
        public int getFrameDurationMs(int frameNumber) {
            return 100;
        }

        @Override
        public int getLoopCount() {
            // 0 is the loop count the animation library treats as looping without end, so the
            // drawable runs until it is stopped.
            return 0;
        }

        @Override
        public void setAlpha(int alpha) {
            // Alpha and color filter are set on the paint, so they apply to every later frame.
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public void setBounds(Rect bounds) {
        }

        @Override
        public int getIntrinsicWidth() {
            // The intrinsic size is the header's size, so views sized by the drawable get the
            // GIF's own dimensions.
            return gif.width;
        }

        @Override
        public int getIntrinsicHeight() {
            return gif.height;
        }

        @Override
        public int getSizeInBytes() {
            return gif.getSizeInBytes();
        }

        /**
         * Nothing is cached between frames, so there is nothing to clear.
         */
        @Override
        public void clear() {
        }
    }
}
