/*
 * Decodes parsed values into Java objects through a fixed chain of converters. The first converter
 * that accepts the raw target class and returns non-null wins; if none does, the result is null.
 * decodeString first chooses which parser class, if any, wraps the text.
 */
package json.convert;

import org.json.alipay.a;
import org.json.alipay.b;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class JsonDecoder {
  /**
   * 转换器
   */
  public static List<DecodeConverter> converters;

  static {
    // Order decides the winner. BeanConverter accepts every class and must stay last, and
    // converters that return null hand the value on to later ones.
    converters = new ArrayList<>();
    converters.add(new PrimitiveConverter());
    converters.add(new EnumConverter());
    converters.add(new DateConverter());
    converters.add(new MapConverter());
    converters.add(new StringConverter());
    converters.add(new CollectionConverter());
    converters.add(new ArrayConverter());
    converters.add(new BeanConverter());
  }

  /**
   * 解码
   *
   * @param value 待解码的数据
   * @param type  java 编译时类型
   */

  public static final <T> T decode(Object value, Type type) {
    for (DecodeConverter converter : converters) {
      // TypeUtils.Types.rawClass reduces a parameterized type such as List<String> to its class
      // for supports, while decode still receives the full type.
      if (converter.supports(TypeUtils.Types.rawClass(type))) {
        Object newValue = converter.decode(value, type);
        if (newValue != null) {
          return (T) newValue;
        }
      }
    }

    return null;
  }

  public static final Object decodeString(String content, Type type) {
    Object value = null;
    if (content == null || content.length() == 0) {
      return null;
    } else {
      content = content.trim();
      // After trimming, text with brackets at both ends is wrapped in a and text with braces in b.
      // Anything else, such as "42", is passed to decode as the trimmed string itself.
      if (content.startsWith("[") && content.endsWith("]")) {
        value = new a(content);
      } else if (content.startsWith("{") && content.endsWith("}")) {
        value = new b(content);
      } else {
        return decode(content, type);
      }
    }
    return decode(value, type);
  }
}
