/*
 * Describes the generic type ApiResponse<dataType> at runtime, so JsonUtils.fromJsonType can read
 * JSON into an ApiResponse whose data has a concrete type; for example of(String.class) stands for
 * ApiResponse<String>.
 */
package com.zalveren.miaolive.net.callback;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * The parameterized type of ApiResponse with the given data type.
 *
 */
public class ApiResponseType implements ParameterizedType {
    private Type dataType;

    public ApiResponseType(Type dataType) {
        this.dataType = dataType;
    }

    public static ApiResponseType of(Type type) {
        return new ApiResponseType(type);
    }

    @Override
    public Type[] getActualTypeArguments() {
        return new Type[] { dataType };
    }

    @Override
    public Type getRawType() {
        return ApiResponse.class;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }
}
