package com.a.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Stand-in for the image loader's configuration under the short name the app was compiled
 * against, on Universal Image Loader's ImageLoaderConfiguration. Builder: a(options) sets the
 * default display options, a() builds.
 */
public class e_2 {
    final ImageLoaderConfiguration configuration;

    e_2(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    public static class a_2 {
        private final ImageLoaderConfiguration.Builder builder;

        public a_2(Context context) {
            builder = new ImageLoaderConfiguration.Builder(context);
        }

        public a_2 a(c_2 options) {
            builder.defaultDisplayImageOptions(options.options);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
