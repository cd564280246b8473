package app.net.client.response;

import com.google.gson.Gson;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.stream.JsonReader;
import com.seldatra.android.network.ResponseResult;
import com.seldatra.android.network.result.SimpleResponse;

import app.util.GsonUtils;
import app.common.core.http.annotation.DecodeAs;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import lombok.SneakyThrows;

import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns a JSON response body into the type given at construction or, when that is null, into the
 * first type argument of the subclass's generic superclass. Parameterized types go through
 * GsonUtils, and ResponseResult with Void data is read as SimpleResponse with only code and
 * message copied over. Plain classes go to parseAs, which handles String, JSONObject and JSONArray
 * directly and otherwise uses Gson, built with a TypeAdapterFactory when the class names one
 * through DecodeAs.
 */
public class TypedResponseParser<T> implements ResponseParser<T> {
    public Type type;

    public TypedResponseParser(Type type) {
        this.type = type;
    }

    @Override
    public T parse(Response response) {
        if (type == null) {
            // This cast works only when the instance's class is a subclass that fixes T, such as
            // an anonymous subclass; the resolved type is cached in the field.
            ParameterizedType genericSuperclass = (ParameterizedType) getClass().getGenericSuperclass();
            type = genericSuperclass.getActualTypeArguments()[0];
        }
        Type clazz = type;

        if (clazz instanceof ParameterizedType) {
            ParameterizedType t = (ParameterizedType) clazz;

            ResponseResult<?> result = null;
            if (t != null) {
                ResponseBody body = response.body();
                if (body != null) {
                    JsonReader jsonReader = new JsonReader(body.charStream());

                    Type rawType = t.getRawType();
                    Type dataType = t.getActualTypeArguments()[0];

                    if (rawType == ResponseResult.class) {
                        // With Void data the envelope carries no payload, so only code and message
                        // are copied into a new ResponseResult.
                        if (dataType == Void.class) {
                            SimpleResponse simpleResponse = GsonUtils.fromJson(jsonReader, SimpleResponse.class);
                            response.close();
                            result = new ResponseResult<>();
                            result.code = simpleResponse.code;
                            result.message = simpleResponse.message;
                        } else {
                            result = GsonUtils.fromJson(jsonReader, t);
                            response.close();
                        }
                    } else {
                        // Other generic types, such as a List of some element type, are returned
                        // exactly as Gson decodes them.
                        Object val = GsonUtils.fromJson(jsonReader, t);
                        response.close();
                        return (T) val;
                    }
                }
            }
            return (T) result;
        } else if (clazz instanceof Class) {
            return (T) parseAs(response, (Class<?>) clazz);
        } else if (clazz != null) {
            ResponseBody body = response.body();
            if (body != null) {
                JsonReader jsonReader = new JsonReader(body.charStream());
                Object o = GsonUtils.fromJson(jsonReader, clazz);
                response.close();
                return (T) o;
            }
        }
        return null;
    }

    /**
     * SneakyThrows lets checked exceptions from reading the body or parsing JSON propagate
     * undeclared.
     */
    @SneakyThrows
    public final T parseAs(Response response, Class<?> type) {
        Gson gson = null;
        if (type == null) {
            return null;
        }
        ResponseBody body = response.body();
        if (body == null)
            return null;
        JsonReader jsonReader = new JsonReader(body.charStream());

        if (type == String.class) {
            return (T) body.string();
        }
        if (type == JSONObject.class) {
            return (T) new JSONObject(body.string());
        }
        if (type == JSONArray.class) {
            return (T) new JSONArray(body.string());
        }
        if (type.isAnnotationPresent(DecodeAs.class)) {
            try {
                DecodeAs ia = type.getAnnotation(DecodeAs.class);
                if (ia != null) {
                    // newInstance needs an accessible no-argument constructor; if it fails, the
                    // trace is printed and the default Gson is used.
                    Object decodeWith = ia.value().newInstance();
                    if (decodeWith instanceof TypeAdapterFactory) {
                        gson = GsonUtils.getGsonWith((TypeAdapterFactory) decodeWith);
                    }
                }
            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
            } catch (InstantiationException ie) {
                ie.printStackTrace();
            }
        }
        Object r;
        if (gson != null) {
            r = gson.fromJson(jsonReader, type);
        } else {
            r = GsonUtils.fromJson(jsonReader, type);
        }
        response.close();
        return (T) r;
    }
}
