package com.zalveren.miaolive.animation.cocos2dx.jni;

/**
 * The gift record of an animation order, handed to the native AnimationModule.addOrder. No Java
 * code fills or reads it.
 */
public class StAnimationGift {
}
