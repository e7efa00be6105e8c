/*
 * Stand-in for tess-two's Pixa: the word boxes that TessBaseAPI (stand-in) read from Tesseract 5.
 */
package com.googlecode.tesseract.android;

import android.graphics.Rect;

import java.util.ArrayList;

public class Pixa {

    private final ArrayList<Rect> mBoxRects;

    Pixa(ArrayList<Rect> boxRects) {
        mBoxRects = boxRects;
    }

    public ArrayList<Rect> getBoxRects() {
        return mBoxRects;
    }

    /** tess-two frees the native boxes here; the stand-in's boxes are plain Java objects. */
    public void recycle() {
    }
}
