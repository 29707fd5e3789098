// Stand-in for Kongzue DialogV3: text style of dialog texts (only the colour is used).
package com.kongzue.dialog.util;

public class TextInfo {
    private int fontColor = 1;

    public TextInfo setFontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public int getFontColor() {
        return fontColor;
    }

    /** True when a colour was given (1 is the library's "not set" value). */
    public boolean hasFontColor() {
        return fontColor != 1;
    }
}
