/*
 * Turns a 2xx or 304 response into a ResponseResult by parsing the body with the inherited parser
 * and then reading a status code and message, by reflection, from public fields of the parsed
 * object that carry a ParamName annotation. The parsed object itself becomes the result data. The
 * result goes to handleResult, which routes it to the listener. Parse or reflection failures, and
 * all other statuses, go to handleError.
 */
package app.net.client.callback;

import com.seldatra.android.network.ResponseResult;

import app.network.http.ResponseCallback;

import app.common.core.http.annotation.ParamName;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;

import okhttp3.Response;

/**
 * Object 请求回调(提取原结果中的 code)
 *
 */
public class AnnotatedCallback<T> extends ObjectCallback<T> {
    public AnnotatedCallback(ResponseCallback listener) {
        super(listener);
    }

    @Override
    public void onResponse(Response response) {
        // A 304 is accepted along with 2xx, so a not-modified reply is parsed too and can reach
        // the not-modified branch of handleResult.
        if (response.isSuccessful() || response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
            try {
                T data = parser.parse(response);
                ResponseResult<T> result = this.parseResult(data, response);
                handleResult(response, result);
            } catch (Throwable e) {
                // Any throwable from parsing or field access ends in handleError, which reports
                // code -1 through onFailure.
                handleError(response, e);
            }
        } else {
            handleError(response, null);
        }
    }

    public final ResponseResult<T> parseResult(T data, Response response) {
        ResponseResult<T> result = new ResponseResult<>();

        if (data != null) {
            // getFields returns only public fields, including inherited public ones, so annotated
            // non-public fields are never read.
            Field[] fields = data.getClass().getFields();
            Integer code = null;
            String message = null;
            for (Field f : fields) {
                if (f.isAnnotationPresent(ParamName.class)) {
                    try {
                        ParamName an = f.getAnnotation(ParamName.class);
                        // The field's type must be exactly int or Integer; Field.get boxes an int,
                        // so the cast works for both.
                        if ("code".equals(an.value()) && (isFieldOfType(f, Integer.TYPE)
                                || isFieldOfType(f, Integer.class))) {
                            code = (Integer) f.get(data);
                        } else if ("message".equals(an.value()) && isFieldOfType(f, String.class)) {
                            message = (String) f.get(data);
                        }
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }

                if (code != null && message != null) {
                    break;
                }
            }

            // A missing code defaults to 0, so an object with only a message field yields code 0.
            result.code = code != null ? code : 0;
            result.message = message;
            result.data = data;
        } else {
            // With no parsed object, the HTTP status and reason phrase stand in, so an empty 304
            // gives code 304.
            result.code = response.code();
            result.message = response.message();
        }

        return result;
    }

    public final boolean isFieldOfType(Field f, Class fieldType) {
        return f.getType() == fieldType;
    }
}
