/*
 * Holds a cover image path together with a horizontal offset as one value.
 */
package xyz.fenverio.lolita.business.edit.video.bean;

public final class CoverParams {
    public String coverPath;
    public float offsetX;

    public CoverParams(String coverPath, float offsetX) {
        this.coverPath = coverPath;
        this.offsetX = offsetX;
    }
}
