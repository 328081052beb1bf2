/*
 * Stores the Context given at construction in a private field.
 */
package com.syberex.piccombocheat;

import android.content.Context;

public class ImageLoader {

    private Context context;

    public ImageLoader(Context context) {
        this.context = context;
    }
}
