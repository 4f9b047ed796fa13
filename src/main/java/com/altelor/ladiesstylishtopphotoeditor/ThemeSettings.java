package com.altelor.ladiesstylishtopphotoeditor;

import android.graphics.Color;
import android.graphics.Shader;

/**
 * Text style shared by the editor's text stickers: the font index into R.array.family_names, the
 * colour, and a shader that, when set, paints new text instead of the colour.
 */
public class ThemeSettings {
    /**
     * These fields are static, so their values are shared by every screen and last for the whole
     * process.
     */
    public static int fontIndex = 0;
    public static int textColor = Color.BLACK;
    public static Shader shader = null;
}
