package alromex.gui.util;

import alromex.gui.ActionBase;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu that brings the enabled state of its items' actions up to date before it shows.
 */
public class Popup extends JPopupMenu {

    @Override
    public void show(Component invoker, int x, int y) {
        for (Component c : getComponents()) {
            if (c instanceof JMenuItem) {
                Action a = ((JMenuItem) c).getAction();
                if (a instanceof ActionBase) {
                    ((ActionBase) a).updateStatus();
                }
            }
        }
        super.show(invoker, x, y);
    }
}
