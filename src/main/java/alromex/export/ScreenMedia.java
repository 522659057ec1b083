/*
 * Provides the screen as a single shared media whose contexts paint straight onto a Graphics2D
 * handed in by a component. Nothing is buffered or written, so starting, ending, composing and
 * dropping a painting do nothing, and the context's getGraphics2D returns whatever setGraphics2D
 * stored, null before that call. With no output bits, the screen appears only when a media filter
 * asks for no bits.
 */
package alromex.export;

import alromex.gui.Utilities;
import alromex.gui.editor.BaseDialogContent;
import alromex.gui.util.SavedSettings;

import java.awt.Graphics2D;

/**
 * The screen: painting goes to the Graphics2D of a component.
 */
public class ScreenMedia extends Media {
    /**
     * Created on first use by getScreenMedia; the synchronized getter ensures only one instance is
     * made.
     */
    private static ScreenMedia media;

    private ScreenMedia() {
        // Index 0 becomes the default configuration that createContext() and
        // createContext(Graphics2D) use.
        init(new Configuration(0));
    }

    public static synchronized ScreenMedia getScreenMedia() {
        if (media == null) {
            media = new ScreenMedia();
        }
        return media;
    }

    @Override
    public int getOutputOptions() {
        // No bits means MediaFactory.getMedias(OUTPUT_FILE) leaves the screen out: 0 & 4 is 0,
        // which differs from 4.
        return 0;
    }

    @Override
    public Context createContext(MediaConfiguration conf) {
        // Returning the Context subtype lets callers reach setGraphics2D without a cast.
        return new Context(conf);
    }

    /** Context painting on g with the default configuration. */
    public Context createContext(Graphics2D g) {
        Context c = createContext(getConfiguration());
        c.setGraphics2D(g);
        return c;
    }

    @Override
    public String getName() {
        return Utilities.getString("alromex/text/FormatText", "SCREEN_FORMAT_CAP");
    }

    @Override
    public String getId() {
        return "screen";
    }

    /** The screen has nothing to configure. */
    @Override
    public BaseDialogContent getConfigurationPanel() {
        return null;
    }

    public static class Configuration extends MediaConfiguration {
        public Configuration(int inx) {
            super(inx);
            // reset sets the defaults, so raster starts true.
            reset();
        }

        @Override
        public int getDefaultCount() {
            return 1;
        }

        @Override
        public SavedSettings createInitial(int inx) {
            return new Configuration(inx);
        }

        @Override
        public Media getMedia() {
            return getScreenMedia();
        }

        @Override
        public String getDefaultExtension() {
            // The screen writes no file, so it has no extension.
            return null;
        }
    }

    /**
     * Paints on the Graphics2D that the component hands over; starting and ending a painting
     * change nothing else.
     */
    public static class Context extends MediaContext {
        private Graphics2D graphics;

        Context(MediaConfiguration conf) {
            super(conf);
        }

        public void setGraphics2D(Graphics2D g) {
            graphics = g;
        }

        @Override
        public Media getMedia() {
            return getScreenMedia();
        }

        @Override
        public boolean isRaster() {
            // Always pixels, whatever raster the configuration holds.
            return true;
        }

        @Override
        public void startPaint(double width, double height) {
        }

        @Override
        public Graphics2D getGraphics2D() {
            return graphics;
        }

        @Override
        public void endComposedPaint() {
        }

        @Override
        public void endPaint() {
        }

        @Override
        public void deletePaint() {
        }
    }
}
