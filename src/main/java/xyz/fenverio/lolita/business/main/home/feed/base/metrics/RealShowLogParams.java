/*
 * Holds one cover's display metrics (format, resolution, size, fetch and decode times, and
 * position) in final fields set once by the constructor, with a toString for logging.
 */
package xyz.fenverio.lolita.business.main.home.feed.base.metrics;

public final class RealShowLogParams {
    public final String coverFormat;
    public final long fetchMs;
    public final String coverResolution;
    public final long decodeMs;
    public final long coverSize;
    public final int position;

    public RealShowLogParams(String coverFormat, long fetchMs, String coverResolution,
            long decodeMs, long coverSize, int position) {

        this.coverFormat = coverFormat;
        this.fetchMs = fetchMs;
        this.coverResolution = coverResolution;
        this.decodeMs = decodeMs;
        this.coverSize = coverSize;
        this.position = position;
    }

    /**
     * Labels each value with an m prefix that the field names lack, and quotes the two strings,
     * e.g. RealShowLogParams{mCoverFormat='webp', mFetchMs=12, ...}.
     */
    @Override
    public String toString() {
        return "RealShowLogParams{" +
                "mCoverFormat='" + coverFormat + '\'' +
                ", mFetchMs=" + fetchMs +
                ", mCoverResolution='" + coverResolution + '\'' +
                ", mDecodeMs=" + decodeMs +
                ", mCoverSize=" + coverSize +
                ", mPosition=" + position +
                '}';
    }
}
