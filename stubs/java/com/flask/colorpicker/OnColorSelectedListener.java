package com.flask.colorpicker;

/** Stand-in for the QuadFlask colour picker's OnColorSelectedListener (not served here). */
public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
