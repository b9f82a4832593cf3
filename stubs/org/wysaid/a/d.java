package org.wysaid.a;

import android.opengl.GLES20;

/**
 * Stand-in for the CGE image library's (JitPack only) texture drawer, under the shortened name the
 * editor SDK calls: a() creates it, a(texture) draws, b() releases. The stand-in only sets the
 * viewport; the shader program is not rebuilt. Needs a current GL context.
 */
public class d {
    private final int[] viewport = new int[4];

    public static d a() {
        return new d();
    }

    public void a(int texture) {
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    public void b() {
    }
}
