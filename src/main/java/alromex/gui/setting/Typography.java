/*
 * Holds the font, text color and optional background of one paint area as plain mutable fields,
 * defaulting to a 10 point plain sans-serif font in black on no background. clone copies the
 * fields, so the String and Color values are shared, which is harmless because both types are
 * immutable.
 */
package alromex.gui.setting;

import java.awt.Color;
import java.awt.Font;

/**
 * Typographical properties of a paint area: font, text colour and background.
 */
public class Typography implements Cloneable {
    private String fontName = Font.SANS_SERIF;
    private int fontStyle = Font.PLAIN;
    private double fontSize = 10;
    private Color foreground = Color.BLACK;
    /** Null paints no background. */
    private Color background;

    public Font getFont() {
        // The font is created at size 1 and then derived to the double size cast to float. This
        // keeps fractional sizes such as 10.5, which the int size of the Font constructor would
        // drop.
        return new Font(fontName, fontStyle, 1).deriveFont((float) fontSize);
    }

    public String getFontName() {
        return fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public int getFontStyle() {
        return fontStyle;
    }

    public void setFontStyle(int fontStyle) {
        this.fontStyle = fontStyle;
    }

    public double getFontSize() {
        return fontSize;
    }

    public void setFontSize(double fontSize) {
        this.fontSize = fontSize;
    }

    public Color getForeground() {
        return foreground;
    }

    public void setForeground(Color foreground) {
        this.foreground = foreground;
    }

    public Color getBackground() {
        return background;
    }

    public void setBackground(Color background) {
        this.background = background;
    }

    @Override
    public Typography clone() {
        try {
            return (Typography) super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }
}
