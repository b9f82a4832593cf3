/*
 * Only public fields, with no behaviour of their own.
 */
package com.kwai.video.ksvodplayerkit;

/**
 * Stand-in for the native ksvodplayer SDK's play context, under the shortened name its callers use:
 * b the play scene, c the content id, d when the play was asked for (ms).
 */
public class i {
    public String b;
    public String c;
    public long d;
}
