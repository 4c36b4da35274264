package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for youth Banner's image loader contract: makes the view of one slide and fills it
 * from the slide's path (a URL string, a resource id or whatever the caller passed).
 */
public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context);
}
