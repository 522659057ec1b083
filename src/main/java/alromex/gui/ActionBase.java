package alromex.gui;

import alromex.gui.util.DisabledIconWrapper;
import alromex.gui.util.SVGIcon;
import alromex.platf.NativeFactory;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonModel;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

import net.alromex.sgf.SGFUtil;

/**
 * Base class for all actions in the app.
 */
public abstract class ActionBase extends AbstractAction {
    public static final String DISABLED_ICON = "disabledIcon";
    
    private final String name;
    private KeyStroke windowAccelerator;
    private static final String shortcut = Utilities.getString(
                                                "KEYS_SHORTCUT");
    private SVGIcon icon;
    private SVGIcon iconSelected;
    private SVGIcon smallIcon;
    private SVGIcon smallIconSelected;

    /**
     * Constructor - Reads info about the action from the property
     * file and creates necessary accelerator keys, icons, tool tips etc.
     */
    public ActionBase(String baseName) {
        super(baseName);
        
        name = baseName;
        String n = "ACTION_" + baseName;
        // Replaces the NAME that super(baseName) set with the localized string.
        putValue(Action.NAME, Utilities.getActionString(n + "_NAME"));
        
        //
        //  Create the accelerator keys
        //
        String accel = Utilities.getAccelerator(n);
        KeyStroke aks = null;
        if (accel != null) {
            aks = getStdAccelerator(accel);
            if (aks != null) {
                putValue(Action.ACCELERATOR_KEY, aks);
            }

            windowAccelerator = getWindowAccelerator(accel);
        }
        
        //
        //  Create the tool tips
        //
        String tooltip = Utilities.getActionString(n + "_TT");
        if (tooltip != null || aks != null) {
            // The tool tip is wrapped in HTML so the <br> between the shortcut and the text
            // renders as a line break.
            StringBuilder tt = new StringBuilder("<html>");
            if (aks != null) {
                String part = getAccelPart(accel, 0);
                if (part != null) {
                    tt.append(shortcut);
                    tt.append(": ");
                    tt.append(part);

                    if (tooltip != null) {
                        tt.append("<br>");
                    }
                }
            }
            if (tooltip != null) {
                tt.append(tooltip);
            }
            tt.append("</html>");
            
            putValue(Action.SHORT_DESCRIPTION, tt.toString());
        }
        
        //
        //  Set the menu mnemonic
        //
        if (NativeFactory.getNativeUtil().useMenuMnemonic()) {
            String mnKey = Utilities.getActionString(n + "_MN");
            if (mnKey != null) {
                // The mnemonic is the first character upper-cased as an int. Letter key codes
                // equal their upper-case character values. The _MN value must not be empty.
                putValue(Action.MNEMONIC_KEY, 
                        (int)mnKey.toUpperCase().charAt(0));
            }
        }
        
        //
        //  Read the icons
        //
        loadIcon();        
    }
    
    /***
     * Gets the standard or window accelerator from the accelerator
     * definition
     * @param val The accelerator definition with | separating std
     * and window parts
     * @param nro 0 for the standard part and 1 for the window part
     * @return standard or window accelerator string (or null)
     */
    private static String getAccelPart(String val, int nro) {
        if (val == null) {
            return null;
        }
        // A leading '|' means the value has only a window part; with no '|' it has only a standard
        // part. For example, "|ctrl W" gives null for 0 and "ctrl W" for 1, while "ctrl S" gives
        // "ctrl S" for 0 and null for 1.
        int inx = val.indexOf('|');
        if (inx == 0) {
            return ((nro == 0) ? null : val.substring(inx + 1));
        }
        if (inx < 0) {
            return ((nro == 0) ? val : null);
        }
        return ((nro == 0) ? val.substring(0, inx) : val.substring(inx + 1));
    }
    
    /**
     * Parses the KeyStroke for the accelerator key from the property file
     * definition.
     */
    private static KeyStroke getStdAccelerator(String val) {
        val = getAccelPart(val, 0);
        if (val == null) {
            return null;
        }
        KeyStroke ks = KeyStroke.getKeyStroke(val);
        if (ks == null) {
            SGFUtil.printLog("Unknown accelerator: " + val);
        }

        return ks;
    }
    
    /**
     * Parses the KeyStroke for the window specific part of the
     * accelerator key.
     */
    private static KeyStroke getWindowAccelerator(String val) {
        val = getAccelPart(val, 1);
        if (val == null) {
            return null;
        }
        KeyStroke ks = KeyStroke.getKeyStroke(val);
        if (ks == null) {
            SGFUtil.printLog("Unknown window accelerator: " + val);
        }

        return ks;
    }
    
    /**
     * Sets the accelerator key as the menu item accelerator and the
     * window accelerator in the input map of the JFrame root pane, so
     * that it works wherever the keyboard focus is in the window.
     */
    private static void setAccelerator(JFrame frame, JMenuItem item, 
                                       KeyStroke key, KeyStroke wAccel) {
        if (key != null) {
            item.setAccelerator(key);
        }

        if (wAccel != null) {
            // WHEN_IN_FOCUSED_WINDOW makes the key fire wherever focus is in the frame. The menu
            // item is the key that joins the input map entry to the action map entry below.
            frame.getRootPane().getInputMap(JComponent.
                WHEN_IN_FOCUSED_WINDOW).put(wAccel, item);
            frame.getRootPane().getActionMap().put(item,
                item.getAction());
        }
    }
    
    /**
     * Sets the accelerator keys defined by the given key for a menu item.
     * The standard accelerator is set as the menu item accelerator and the
     * window accelerator for the JFrame root pane.
     */
    public static void setAccelerator(JFrame frame, JMenuItem item, 
                                      String key) {
        String kval = Utilities.getAccelerator(key);
        if (kval == null) {
            return;
        }
        
        setAccelerator(frame, item, getStdAccelerator(kval),
            getWindowAccelerator(kval));
    }
    
    public void setAccelerator(JFrame frame, JMenuItem item) {
        setAccelerator(frame, item, (KeyStroke) getValue(ACCELERATOR_KEY), 
                       windowAccelerator);
    }

    /**
     * Loads the SVG images for the action from the class resources.
     * The icons are scaled according to screen resolution.
     */
    public void loadIcon() {
        String iconName = Utilities.getActionString("ACTION_" + name + 
                                                    "_ICON");
        if (iconName == null) {
            return;
        }

        GuiSettings gSet = GuiSettings.getGuiSettings();
        
        // Strips the extension so the property may name either a .gif or an .svg file.
        iconName = iconName.replaceAll("\\.gif", "").replaceAll("\\.svg", "");

        double base = 96;
        double dpiScale = base / Toolkit.getDefaultToolkit()
                          .getScreenResolution();

        // Worked example: at 96 dpi the scale is 1, so large icons are 42 (28 when small) and
        // small icons are 24. At 144 dpi the scale is about 0.667, so 42 becomes 28.
        double lSize = (gSet.isSmallIcon() ? 28.0 : 42.0) * dpiScale;
        
        // The first call loads from resources. Later calls only re-scale the large icons, because
        // the small size does not depend on the small-icon setting.
        if (icon == null) {

            //
            //  SVG icons
            //              
            URL url = getClass().getResource("/alromex/svg/" + iconName
                                             + ".svg");
            // If loading fails, icon may stay null, so a later call tries loading again.
            if (url != null) {
                try {

                    icon = new SVGIcon(url, 48.0, lSize);
                    smallIcon = new SVGIcon(url, 48.0, 24 * dpiScale);
                    URL selectedUrl = getClass().getResource(
                        "/alromex/svg/" + iconName + "_selected.svg");

                    if (selectedUrl != null) {
                        iconSelected = new SVGIcon(selectedUrl, 48.0, lSize);
                        // The small selected icon is derived from the loaded selected icon rather
                        // than read again from its URL.
                        smallIconSelected = new SVGIcon(iconSelected,
                            24 * dpiScale);
                    }
                } catch (IOException ex) {
                    SGFUtil.printLog("SVG icon invalid: " + iconName);
                }                
            } else {
                SGFUtil.printLog("Unknown icon: " + iconName);                
            }
                         
        } else {
            
            //
            //  Re-scale already loaded icons
            //
            icon = new SVGIcon(icon, lSize);
            
            if (iconSelected != null) {
                iconSelected = new SVGIcon(iconSelected, lSize);                
            }
        }
        if (icon != null) {
            putValue(DISABLED_ICON, new DisabledIconWrapper(icon));
            putValue(Action.SMALL_ICON, smallIcon);
            putValue(Action.LARGE_ICON_KEY, icon);
        }
    }

    public String getName() {
        return name;
    }

    protected void stopOtherEditing() {        
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Checked again at invocation, since the enabled state may lag behind canDo(). Other
        // editing is stopped before the action runs.
        if (canDo()) {
            stopOtherEditing();
            doIt(e);
        }
    }

    public abstract void doIt(ActionEvent e);

    public boolean canDo() {
        return true;
    }

    public void updateStatus() {
        boolean can = canDo();

        // Calls setEnabled only when the state actually changes.
        if (enabled != can) {
            setEnabled(can);
        }
    }
    
    public ButtonModel getModel() {
        // Returning null means updateButtonState always shows the unselected icons.
        return null;
    }
    
    public void updateButtonState() {
        // Switching icons is done only when both a normal and a selected icon were loaded.
        if (icon != null && iconSelected != null) {
            ButtonModel model = getModel();

            if (model != null && model.isSelected()) {
                putValue(Action.SMALL_ICON, smallIconSelected);
                putValue(Action.LARGE_ICON_KEY, iconSelected);
            } else {
                putValue(Action.SMALL_ICON, smallIcon);
                putValue(Action.LARGE_ICON_KEY, icon);
            }
        }
    }
}
