package org.wysaid.a;

import org.wysaid.nativePort.CGENativeLibrary;

/**
 * Stand-in for the CGE image library's (JitPack only) blending texture drawer, under the shortened
 * name the editor SDK calls: a(mode) creates it, a(float)/b(float) set the two flip scales, f is
 * the texture blended over, a(texture) draws, b() releases. The stand-in keeps the settings and
 * draws nothing; the shader program is not rebuilt.
 */
public class e {
    public int f;
    private final CGENativeLibrary.BlendMode mode;
    private float drawScale = 1f;
    private float blendScale = 1f;

    private e(CGENativeLibrary.BlendMode mode) {
        this.mode = mode;
    }

    public static e a(CGENativeLibrary.BlendMode mode) {
        return new e(mode);
    }

    public void a(float scale) {
        drawScale = scale;
    }

    public void b(float scale) {
        blendScale = scale;
    }

    public void a(int texture) {
    }

    public void b() {
        f = 0;
    }
}
