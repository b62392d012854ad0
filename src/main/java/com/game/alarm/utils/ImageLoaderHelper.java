package com.game.alarm.utils;

import android.widget.ImageView;

import com.game.alarm.app.App;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderHelper {

    private static ImageLoaderHelper instance;

    public static synchronized ImageLoaderHelper getInstance() {
        if (instance == null) {
            instance = new ImageLoaderHelper();
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(App.getInstance()));
        }
        return instance;
    }

    public void displayImage(ImageView imageView, String url, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, listener);
    }
}
