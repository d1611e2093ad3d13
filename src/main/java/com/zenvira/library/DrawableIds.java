package com.zenvira.library;

/**
 * Holds a fixed resource id constant.
 */
public final class DrawableIds {

    // Drawable resource id.
    public static final int drawableId = 2131165345;

}
