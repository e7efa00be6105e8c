/*
 * Stand-in for tess-two's TessBaseAPI (its natives load only on Android): the members the app
 * calls, handing on to Tesseract 5 from org.bytedeco, which does the real recognition.
 */
package com.googlecode.tesseract.android;

import android.graphics.Bitmap;
import android.graphics.Rect;

import org.bytedeco.leptonica.BOXA;
import org.bytedeco.leptonica.global.leptonica;

import java.io.File;
import java.util.ArrayList;

public class TessBaseAPI {

    public static final class PageSegMode {
        public static final int PSM_SINGLE_WORD = 8;
    }

    private final org.bytedeco.tesseract.TessBaseAPI mApi = new org.bytedeco.tesseract.TessBaseAPI();

    /** datapath is the folder that holds tessdata/, as in tess-two. */
    public boolean init(String datapath, String language) {
        File tessdata = new File(datapath, "tessdata");
        if (!tessdata.isDirectory()) {
            throw new IllegalArgumentException("Data path must contain subfolder tessdata!");
        }
        // Unlike tess-two, this stub does not check that the language's .traineddata file exists,
        // which tess-two answers with an IllegalArgumentException; here a failed load only gives
        // false.
        return mApi.Init(tessdata.getPath(), language) == 0;
    }

    public void setPageSegMode(int mode) {
        mApi.SetPageSegMode(mode);
    }

    public void setImage(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        int[] pixels = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] rgba = new byte[pixels.length * 4];
        for (int i = 0; i < pixels.length; i++) {
            rgba[i * 4] = (byte) (pixels[i] >> 16);
            rgba[i * 4 + 1] = (byte) (pixels[i] >> 8);
            rgba[i * 4 + 2] = (byte) pixels[i];
            rgba[i * 4 + 3] = (byte) (pixels[i] >>> 24);
        }
        mApi.SetImage(rgba, width, height, 4, width * 4);
    }

    public void setRectangle(Rect rect) {
        mApi.SetRectangle(rect.left, rect.top, rect.width(), rect.height());
    }

    public boolean setVariable(String var, String value) {
        return mApi.SetVariable(var, value);
    }

    public String getUTF8Text() {
        org.bytedeco.javacpp.BytePointer text = mApi.GetUTF8Text();
        if (text == null || text.isNull()) {
            return null;
        }
        String result = text.getString();
        text.deallocate();
        return result.trim();
    }

    public void end() {
        mApi.End();
    }

    public Pixa getWords() {
        ArrayList<Rect> rects = new ArrayList<>();
        BOXA boxa = mApi.GetWords((org.bytedeco.javacpp.PointerPointer) null);
        if (boxa != null && !boxa.isNull()) {
            int[] x = new int[1], y = new int[1], w = new int[1], h = new int[1];
            for (int i = 0; i < leptonica.boxaGetCount(boxa); i++) {
                leptonica.boxaGetBoxGeometry(boxa, i, x, y, w, h);
                rects.add(new Rect(x[0], y[0], x[0] + w[0], y[0] + h[0]));
            }
            leptonica.boxaDestroy(boxa);
        }
        return new Pixa(rects);
    }
}
