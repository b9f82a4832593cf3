/*
 * Static entry point for the image library. One initialize overload must run once to set up
 * Fresco, and a second call to any of them throws IllegalStateException. with, single and the
 * cache-clearing methods check that flag and throw IllegalStateException with ERROR_MSG when it is
 * unset. with(Context) returns a new config on each call, and with(KwaiImageView) returns the
 * view's cached config, which clearConfig drops.
 */
package com.kwai.android.image;

import android.app.Application;
import android.content.Context;

import com.facebook.common.internal.Preconditions;
import com.facebook.drawee.backends.pipeline.DraweeConfig;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.kwai.android.image.interfaces.IConfig;

public final class KwaiImg{

    /**
     * Set only after Fresco.initialize returns, so if that call throws, the flag stays false.
     */
    private static boolean isInit = false;
    private static final String ERROR_MSG = "使用图片库,必须先初始化,请在Application中调用initialize()";

    /**
     * Private constructor, since the class is used only through its static methods.
     */
    private KwaiImg(){

    }

    /**
     * 默认配置初始化
     */
    public static void initialize(Application application) {
        if(isInit){
            throw new IllegalStateException("图片库只能初始化一次");
        }
        Fresco.initialize(application);
        isInit = true;
    }

    /**
     * 自定义配置初始化
     * @param config 配置
     */
    public static void initialize(Application application, ImagePipelineConfig config) {

        if(isInit){
            throw new IllegalStateException("图片库只能初始化一次");
        }
        Fresco.initialize(application,config);
        isInit = true;
    }

    /**
     * 自定义配置初始化
     * @param config 配置
     * @param draweeConfig 配置drawee的配置类
     */
    public static void initialize(Application application, ImagePipelineConfig config, DraweeConfig draweeConfig) {

        if(isInit){
            throw new IllegalStateException("图片库只能初始化一次");
        }
        Fresco.initialize(application,config,draweeConfig);
        isInit = true;
    }



    public static IConfig with(final Context context){

        // Throws IllegalStateException when not initialized, unlike Java assert, which can be
        // switched off.
        Preconditions.checkState(isInit, ERROR_MSG);
        return ConfigFactory.create(context);
    }

    /**
     * Delegates to with(Context), so it also creates a new config on each call.
     */
    public static IConfig single(final Context context) {
        return with(context);
    }

    public static IConfig with(KwaiImageView kwaiImageView){
        Preconditions.checkState(isInit, ERROR_MSG);
        return ConfigFactory.create(kwaiImageView);
    }

    /**
     * Does not check initialisation, because it only touches the ConfigFactory map.
     */
    public static void clearConfig(KwaiImageView kwaiImageView){
        ConfigFactory.removeCache(kwaiImageView);
    }

    public static void clearAllCache(){
        Preconditions.checkState(isInit, ERROR_MSG);
        // Clears both the memory and the disk caches of the pipeline.
        Fresco.getImagePipeline().clearCaches();
    }

    public static void clearDiskCache() {
        Preconditions.checkState(isInit, ERROR_MSG);
        Fresco.getImagePipeline().clearDiskCaches();
    }

    public static void clearMemoryCache() {
        Preconditions.checkState(isInit, ERROR_MSG);
        Fresco.getImagePipeline().clearMemoryCaches();
    }
}
