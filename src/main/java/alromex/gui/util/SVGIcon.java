package alromex.gui.util;

import com.github.weisj.jsvg.SVGDocument;
import com.github.weisj.jsvg.parser.SVGLoader;
import com.github.weisj.jsvg.view.FloatSize;
import com.github.weisj.jsvg.view.ViewBox;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.IOException;
import java.net.URL;

import javax.swing.Icon;

/**
 * Icon painted from an SVG document. The document is drawn at size / baseSize of its own size,
 * so a 48 unit image with base 48 and size 24 is 24 pixels wide.
 */
public class SVGIcon implements Icon {
    private final SVGDocument doc;
    private final double baseSize;
    private final int width;
    private final int height;

    /**
     * Loads the document from url.
     * @param baseSize image units that give size pixels
     * @param size icon size in pixels
     */
    public SVGIcon(URL url, double baseSize, double size) throws IOException {
        this(load(url), baseSize, size);
    }

    /**
     * The same image as icon at another size.
     */
    public SVGIcon(SVGIcon icon, double size) {
        this(icon.doc, icon.baseSize, size);
    }

    private SVGIcon(SVGDocument doc, double baseSize, double size) {
        this.doc = doc;
        this.baseSize = baseSize;
        FloatSize fs = doc.size();
        width = (int) Math.ceil(fs.width * size / baseSize);
        height = (int) Math.ceil(fs.height * size / baseSize);
    }

    private static SVGDocument load(URL url) throws IOException {
        SVGDocument d = new SVGLoader().load(url);
        if (d == null) {
            throw new IOException("Invalid SVG: " + url);
        }
        return d;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.translate(x, y);
        doc.render(c, g2, new ViewBox(width, height));
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return width;
    }

    @Override
    public int getIconHeight() {
        return height;
    }
}
