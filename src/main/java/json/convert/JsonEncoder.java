/*
 * Turns Java objects into text in two passes. toPlain reduces an object through the first
 * converter that yields non-null, and the collection, array and bean converters call back into it
 * for each element or field. encode then formats that plain result by its class: a plain value
 * through b.c, a list through a, and a map through b.
 */
package json.convert;

import org.json.alipay.a;
import org.json.alipay.b;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class JsonEncoder {

  public static List<EncodeConverter> converters;

  static {
    // Unlike the decoder list this one has no StringConverter. BeanConverter accepts any class and
    // always returns a TreeMap, so it must stay last.
    converters = new ArrayList<>();
    converters.add(new PrimitiveConverter());
    converters.add(new EnumConverter());
    converters.add(new DateConverter());
    converters.add(new MapConverter());
    converters.add(new CollectionConverter());
    converters.add(new ArrayConverter());
    converters.add(new BeanConverter());
  }

  /**
   * 编码
   */
  public static String encode(Object obj) {
    if (obj == null) { //null
      return null;
    }

    Object javaObj = toPlain(obj);

    // The checks run on the converted result, not on the input: a bean arrives as a TreeMap and an
    // array or collection as an ArrayList.
    if (TypeUtils.Types.isPrimitiveOrString(javaObj.getClass())) { //primitive
      return b.c(javaObj.toString());
    } else if (Collection.class.isAssignableFrom(javaObj.getClass())) { //collection
      List<?> list = (List<?>) javaObj;
      a jsonArray = new a(list);
      return jsonArray.toString();
    } else if (Map.class.isAssignableFrom(javaObj.getClass())) { //map
      Map<?, ?> map = (Map<?, ?>) javaObj;
      b jsonObject = new b(map);
      return jsonObject.toString();
    } else {
      throw new IllegalArgumentException("Unsupported Class : " + javaObj.getClass());
    }
  }

  public static Object toPlain(Object obj) {
    if (obj == null) { //null
      return null;
    }
    for (EncodeConverter encoder : converters) {
      if (encoder.supports(obj.getClass())) {
        Object newObj = encoder.encode(obj);
        if (newObj != null) {
          return newObj;
        }
      }
    }
    throw new IllegalArgumentException("Unsupported Class : " + obj.getClass());
  }
}
