/*
 * Base for parsers that turn an OkHttp Response into a T. The constructor records the target type
 * once, and subclasses use it in parse, optionally through parseEnvelope, which reads JSON as an
 * ApiResponse with a given data type.
 */
package com.zalveren.miaolive.net.callback;

import androidx.annotation.Nullable;

import com.google.gson.internal.$Gson$Types;
import com.zalveren.miaolive.util.JsonUtils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

@SuppressWarnings({"unchecked", "ConstantConditions"})
public abstract class ResponseParser<T> {
    protected Type type;

    public ResponseParser() {
        // StringResponseParser extends the raw ResponseParser, so its generic superclass is a
        // plain Class and resolveTypeArgument would throw; it gets String.class directly.
        if (this instanceof StringResponseParser) {
            type = String.class;
        } else {
            type = resolveTypeArgument(getClass());
        }
    }

    protected Type resolveTypeArgument(Class<?> parserClazz) {
        Type genericSuperclass = parserClazz.getGenericSuperclass();
        if (genericSuperclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterizedType = (ParameterizedType) genericSuperclass;
        return $Gson$Types.canonicalize(parameterizedType.getActualTypeArguments()[0]);
    }

    @Nullable
    protected ApiResponse<T> parseEnvelope(String source, Type type) {
        // A Class such as User.class gives ApiResponse<User>. A parameterized type whose first
        // argument is a Class, such as List<User>, gives ApiResponse<List<User>>, and only that
        // first argument is kept. Anything else, such as List<List<User>>, returns null.
        if (type instanceof Class) {
            return JsonUtils.fromJsonType(source, ApiResponseType.of(type));
        } else if (type instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) type;
            Type rawType = pt.getRawType();
            Type typeArgument = pt.getActualTypeArguments()[0];
            if (typeArgument instanceof Class) {
                type = ParameterizedTypeImpl.of(rawType, typeArgument);
                return JsonUtils.fromJsonType(source, ApiResponseType.of(type));
            }
        }

        return null;
    }

    public abstract T parse(String url, Response response) throws IOException;

}
