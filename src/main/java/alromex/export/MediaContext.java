package alromex.export;

import java.awt.Graphics2D;
import java.io.OutputStream;

/**
 * One painting on a media. The painter calls startPaint with the size, draws on getGraphics2D and
 * calls endPaint, which writes the result, or deletePaint, which drops it. The same painting code
 * thus draws on the screen and into files.
 */
public abstract class MediaContext {
    private final MediaConfiguration configuration;

    protected MediaContext(MediaConfiguration conf) {
        configuration = conf;
    }

    public MediaConfiguration getConfiguration() {
        return configuration;
    }

    public abstract Media getMedia();

    /** Stream the result is written to; a media without file output ignores it. */
    public void setStream(OutputStream stream) {
    }

    /** True when the output is pixels, false for vector output. */
    public abstract boolean isRaster();

    /** Starts a painting of the given width and height in points or pixels. */
    public abstract void startPaint(double width, double height);

    public abstract Graphics2D getGraphics2D();

    /** Ends one part of a painting composed of several parts. */
    public abstract void endComposedPaint();

    /** Ends the painting and writes it out. */
    public abstract void endPaint();

    /** Drops the painting. */
    public abstract void deletePaint();

    /** Adds the finished painting to a clipboard selection; nothing by default. */
    public void addClipboardData(Selection sel) {
    }
}
