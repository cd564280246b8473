/*
 * Converts maps both ways. encode copies entries into an ordered map with string keys, and decode
 * builds a map of the requested type from a value of class b.
 */
package json.convert;

import org.json.alipay.b;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * 处理Map类型
 */
public final class MapConverter implements DecodeConverter, EncodeConverter {
  public MapConverter() {
  }

  @Override
  public final boolean supports(Class<?> clazz) {
    // Matches Map itself and every implementation, such as HashMap or TreeMap.
    return Map.class.isAssignableFrom(clazz);
  }

  @Override
  public final Object encode(Object obj) {
    Map<String, Object> result = new LinkedHashMap<>();
    for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
      // Null values are omitted, as in BeanConverter.
      if (entry.getValue() != null) {
        // Keys become strings, so Integer key 1 and String key "1" collide and the later entry
        // wins; a null key becomes "null".
        result.put(String.valueOf(entry.getKey()), JsonEncoder.toPlain(entry.getValue()));
      }
    }
    return result;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public final Object decode(Object value, Type type) {
    // Non-object input gives null, letting the next converter try.
    if (!value.getClass().equals(b.class)) {
      return null;
    }
    b jsonValue = (b) value;

    Class<?> clazz = TypeUtils.Types.rawClass(type);
    Map map;
    // The container depends on what the declared type accepts. Map, AbstractMap or HashMap gets a
    // LinkedHashMap, SortedMap or NavigableMap gets a TreeMap, and any other class needs an
    // accessible no-argument constructor or decoding fails with IllegalArgumentException.
    if (clazz.isAssignableFrom(LinkedHashMap.class)) {
      map = new LinkedHashMap<>();
    } else if (clazz.isAssignableFrom(TreeMap.class)) {
      map = new TreeMap<>();
    } else {
      try {
        map = (Map) clazz.newInstance();
      } catch (Exception ex) {
        throw new IllegalArgumentException("create instane error, class " + clazz.getName());
      }
    }

    // A raw Map keeps the values as read.
    Type valueType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[1] : null;
    Iterator<String> keys = jsonValue.a();
    while (keys.hasNext()) {
      String key = keys.next();
      Object elem = jsonValue.a(key);
      // For Map<String, Integer> the value type is Integer (type argument 1, since argument 0 is
      // the key type), and each element is decoded to it.
      map.put(key, valueType == null ? elem : JsonDecoder.decode(elem, valueType));
    }
    return map;
  }
}
