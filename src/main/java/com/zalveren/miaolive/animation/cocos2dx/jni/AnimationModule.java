/*
 * Java side of a native animation engine: a lazily created singleton whose native methods control
 * sound, resource paths, playback and a queue of user and gift orders, and whose plain methods
 * forward lifecycle events to one registered listener. getInstance builds the object and then
 * calls the native create before returning it, so native setup runs once per process. isInit
 * reports only whether that singleton exists. Whether creation has finished is reported
 * separately, through createComplete.
 */
package com.zalveren.miaolive.animation.cocos2dx.jni;

public class AnimationModule {

    /**
     * Holds the single instance; it stays null until the first getInstance call.
     */
    private static AnimationModule mCocos2dxModule;

    /**
     * Only one listener is kept, and adding another replaces it. While it is null, every callback
     * is silently dropped.
     */
    private Cocos2dAnimationListener animationListener = null;

    public static AnimationModule getInstance() {
        if (mCocos2dxModule == null) {
            synchronized (AnimationModule.class) {
                if (mCocos2dxModule == null) {
                    mCocos2dxModule = new AnimationModule();
                    // create runs inside the lock, so two callers racing into getInstance cannot
                    // both run native setup.
                    mCocos2dxModule.create();
                }
            }
        }
        return mCocos2dxModule;
    }

    public static boolean isInit() {
        return mCocos2dxModule != null;
    }

    public native boolean openSound(boolean open);

    public native void setPathFile(String pathFile, String resPath);

    public native void create();

    public native void destroy();

    public void destroyComplete() {

    }


    public native boolean open();//打开动画效果

    public native boolean close();//关闭动画效果


    public native boolean closeAnimation();//关闭动画

    public native boolean playAnimation();

    public native boolean pauseAnimation();

    public native boolean resumeAnimation();

    public native boolean stopAnimation();

    public native boolean cleanOrder();//清除订单

    public native void addOrder(StAnimationUser user, StAnimationGift gift);

    public native void updateConfig();//更新配置


    // 以下为动画回调
    public void createComplete() {
        if (animationListener != null) {
            animationListener.cocos2dAnimCreateComplete();
        }
    }

    public void animationBegin() {
        if (animationListener != null) {
            animationListener.cocos2dAnimationStart();
        }
    }

    public void animtaionEnd() {
        if (animationListener != null) {
            animationListener.cocos2dAnimationEnd();
        }
    }

    public void addCocosAnimationListener(Cocos2dAnimationListener listener) {
        this.animationListener = listener;
    }

    public interface Cocos2dAnimationListener {
        void cocos2dAnimCreateComplete();//初始化完成的回调

        void cocos2dAnimationStart();//动画开始

        void cocos2dAnimationEnd();//动画结束
    }

}
