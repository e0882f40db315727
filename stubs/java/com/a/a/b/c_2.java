package com.a.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Stand-in for the image loader's display options under the short name the app was compiled
 * against, on Universal Image Loader's DisplayImageOptions. Builder: a(boolean) caches in memory,
 * b(boolean) on disk, a(int) is the image shown while loading, for no address and on failure,
 * a() builds.
 */
public class c_2 {
    final DisplayImageOptions options;

    c_2(DisplayImageOptions options) {
        this.options = options;
    }

    public static class a_2 {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        public a_2 a(boolean cacheInMemory) {
            builder.cacheInMemory(cacheInMemory);
            return this;
        }

        public a_2 b(boolean cacheOnDisk) {
            builder.cacheOnDisk(cacheOnDisk);
            return this;
        }

        public a_2 a(int imageRes) {
            builder.showImageOnLoading(imageRes).showImageForEmptyUri(imageRes).showImageOnFail(imageRes);
            return this;
        }

        public c_2 a() {
            return new c_2(builder.build());
        }
    }
}
