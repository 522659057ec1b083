/*
 * Wraps an icon and paints it at 35 percent opacity on a copy of the graphics context, reporting
 * the wrapped icon's size unchanged.
 */
package alromex.gui.util;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.Icon;

/**
 * Disabled look of any icon: the icon painted faded.
 */
public class DisabledIconWrapper implements Icon {
    private final Icon icon;

    public DisabledIconWrapper(Icon icon) {
        this.icon = icon;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Working on a copy that is then disposed keeps the faded composite from carrying over
        // into whatever the caller paints next.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.35f));
        icon.paintIcon(c, g2, x, y);
        g2.dispose();
    }

    @Override
    public int getIconWidth() {
        return icon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return icon.getIconHeight();
    }
}
