package alromex.platf;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;

/**
 * Answers about the platform the program runs on.
 */
public class NativeFactory {
    private static final NativeUtil util = new NativeUtil();

    public static NativeUtil getNativeUtil() {
        return util;
    }

    /**
     * A workaround is on when the system property "alromex.workaround.NAME" is true, e.g.
     * -Dalromex.workaround.nopointer=true.
     */
    public static boolean useWorkaround(String name) {
        return Boolean.getBoolean("alromex.workaround." + name);
    }

    /**
     * Platform behaviour of the user interface.
     */
    public static class NativeUtil {
        private final boolean mac = System.getProperty("os.name", "").startsWith("Mac");

        /**
         * Menus show mnemonics everywhere but on the Mac.
         */
        public boolean useMenuMnemonic() {
            return !mac;
        }

        /**
         * A screen at least 1.6 times as wide as high lays the editor out for wide screens.
         */
        public boolean defaultToWidescreen() {
            if (GraphicsEnvironment.isHeadless()) {
                return false;
            }
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            return d.width >= 1.6 * d.height;
        }
    }
}
