/*
 * Represents a generic type with exactly one argument, rawType<argType>, and no owner;
 * parseEnvelope builds one, for example List and User as List<User>, to nest inside
 * ApiResponseType.
 */
package com.zalveren.miaolive.net.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The implementation of ParameterizedType.
 *
 */
public class ParameterizedTypeImpl implements ParameterizedType {
    private Type rawType;
    private Type argType;

    public ParameterizedTypeImpl(Type rawType, Type argType) {
        this.rawType = rawType;
        this.argType = argType;
    }

    public static ParameterizedTypeImpl of(Type rawType, Type argType) {
        return new ParameterizedTypeImpl(rawType, argType);
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[] { argType };
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        return rawType;
    }
}
