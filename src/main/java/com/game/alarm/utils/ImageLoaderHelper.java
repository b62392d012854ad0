/*
 * Singleton wrapper for Universal Image Loader. The first getInstance call initializes the
 * library's global loader with its default configuration, and displayImage then loads a URL into
 * an ImageView with an optional listener.
 */
package com.game.alarm.utils;

import android.widget.ImageView;

import com.game.alarm.app.App;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
            // Runs once, under the lock. Since displayImage needs an instance, the loader is
            // always initialized before any display call.
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(App.getInstance()));
        }
        return instance;
    }

    public void displayImage(final ImageView imageView, String url, ImageLoadingListener listener) {
        // UIL 只弱引用 ImageView，没有别处引用的 ImageView 会被回收而任务不再回调；加载期间由任务强引用它
        ImageLoader.getInstance().displayImage(url, new ImageViewAware(imageView) {
            // Holds the view strongly for as long as the aware object lives, which the task keeps
            // during loading.
            final ImageView view = imageView;
        }, listener);
    }
}
