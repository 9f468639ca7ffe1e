/*
 * Shared ImageLoader display options that keep loaded images in both the memory and disk caches.
 */
package com.britevik.common;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoadTool {

    public static DisplayImageOptions options = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
}
