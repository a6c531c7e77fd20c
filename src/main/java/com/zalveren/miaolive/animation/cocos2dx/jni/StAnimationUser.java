package com.zalveren.miaolive.animation.cocos2dx.jni;

/**
 * The user record of an animation order, handed to the native AnimationModule.addOrder. No Java
 * code fills or reads it.
 */
public class StAnimationUser {
}
