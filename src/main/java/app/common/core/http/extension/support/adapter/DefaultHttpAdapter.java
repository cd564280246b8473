/*
 * Gson type adapter factory that renames top-level JSON keys for classes with ParamName-annotated
 * public fields. For such a type it wraps Gson's next adapter. Writing serializes the value to a
 * tree, moves each field-name key to its annotated key, then emits the tree. Reading parses a
 * tree, moves annotated keys back to field names, then lets the next adapter bind it. Nested
 * objects are not renamed by this pass.
 */
package app.common.core.http.extension.support.adapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import app.common.core.http.annotation.ParamName;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 默认适配器
 */
public class DefaultHttpAdapter implements TypeAdapterFactory {

    /**
     * Maps JSON keys to the public fields marked with ParamName, e.g. "code" to retcode; types
     * without such fields keep Gson's own adapter.
     */
    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        final Map<String, String> names = new HashMap<>();
        // getFields returns public fields only, inherited ones included, so a non-public annotated
        // field is ignored.
        for (Field f : type.getRawType().getFields()) {
            ParamName an = f.getAnnotation(ParamName.class);
            if (an != null) {
                names.put(an.value(), f.getName());
            }
        }
        if (names.isEmpty()) {
            return null;
        }
        // getDelegateAdapter skips this factory, so the wrapped adapter does not call back into
        // create for the same type.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        final TypeAdapter<JsonElement> elements = gson.getAdapter(JsonElement.class);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                JsonElement tree = delegate.toJsonTree(value);
                rename(tree, names, true);
                elements.write(out, tree);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                JsonElement tree = elements.read(in);
                rename(tree, names, false);
                return delegate.fromJsonTree(tree);
            }
        };
    }

    /**
     * Example with names {code: retcode}: reading turns {"code":0} into {"retcode":0}, and writing
     * reverses it. A key equal to its field name or absent from the object is skipped, and add
     * replaces an existing target key.
     */
    static void rename(JsonElement tree, Map<String, String> names, boolean toJson) {
        // Arrays, primitives and JSON null pass through unchanged.
        if (!tree.isJsonObject()) {
            return;
        }
        JsonObject object = tree.getAsJsonObject();
        for (Map.Entry<String, String> e : names.entrySet()) {
            String from = toJson ? e.getValue() : e.getKey();
            String to = toJson ? e.getKey() : e.getValue();
            if (!from.equals(to) && object.has(from)) {
                object.add(to, object.remove(from));
            }
        }
    }
}
