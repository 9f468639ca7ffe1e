package com.britevik.youxinjietiao;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LoanApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // The screens display the members' head images through ImageLoader.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
