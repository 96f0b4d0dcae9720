/*
 * Builds a slider filter button background from three nine-patch image files read straight from
 * disk, each path formed by putting the file name into prefix. Each file is decoded together with
 * its padding rectangle and becomes a state only when the decoded bitmap carries a valid
 * nine-patch chunk. Files load in the order pressed, selected, normal, and the first missing file
 * ends construction, keeping only the states added before it.
 */
package com.dradetia.core.drawables;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import com.dradetia.core.EventApplication;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class SliderFilterDrawable extends StateListDrawable {

    public SliderFilterDrawable( Context context, String prefix) {
        try {
            Resources resources = EventApplication.getContext().getResources();

            InputStream inputStreamPressed = new FileInputStream(String.format(prefix, "button_slider_filter_pressed.9.png"));
            Rect rectPressed = new Rect();
            Bitmap bitmapPressed = BitmapFactory.decodeStream(inputStreamPressed, rectPressed, null);
            // A file that fails to decode gives a null bitmap and so a null chunk, which fails the
            // check below, and this state is skipped.
            byte[] chunkPressed = bitmapPressed != null ? bitmapPressed.getNinePatchChunk() : null;
            if (NinePatch.isNinePatchChunk(chunkPressed)) {
                NinePatchDrawable np1 = new NinePatchDrawable(resources, bitmapPressed, chunkPressed, rectPressed, null);
                addState(new int[]{ android.R.attr.state_pressed }, np1);
            }
            inputStreamPressed.close();

            InputStream inputStreamSelected = new FileInputStream(String.format(prefix, "button_slider_filter_selected.9.png"));
            Rect rectSelected = new Rect();
            Bitmap bitmapSelected = BitmapFactory.decodeStream(inputStreamSelected, rectSelected, null);
            byte[] chunkSelected = bitmapSelected != null ? bitmapSelected.getNinePatchChunk() : null;
            if (NinePatch.isNinePatchChunk(chunkSelected)) {
                NinePatchDrawable np2 = new NinePatchDrawable(resources, bitmapSelected, chunkSelected, rectSelected, null);
                addState(new int[]{ android.R.attr.state_selected }, np2);
            }
            inputStreamSelected.close();

            InputStream inputStreamNormal = new FileInputStream(String.format(prefix, "button_slider_filter.9.png"));
            Rect rectNormal = new Rect();
            Bitmap bitmapNormal = BitmapFactory.decodeStream(inputStreamNormal, rectNormal, null);
            byte[] chunkNormal = bitmapNormal != null ? bitmapNormal.getNinePatchChunk() : null;
            if (NinePatch.isNinePatchChunk(chunkNormal)) {
                NinePatchDrawable np3 = new NinePatchDrawable(resources, bitmapNormal, chunkNormal, rectNormal, null);
                // Pressed and selected entries come first, so this image shows only when the
                // button is neither pressed nor selected.
                addState(new int[]{ -android.R.attr.state_pressed, -android.R.attr.state_selected }, np3);
            }
            inputStreamNormal.close();


        } catch (FileNotFoundException e) {
            // A missing file is only printed, so the drawable can end up with fewer states, or
            // none, rather than the constructor failing.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
