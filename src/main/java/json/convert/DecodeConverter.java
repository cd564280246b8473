package json.convert;

import java.lang.reflect.Type;

/**
 * 解码转换器
 */
public interface DecodeConverter {
  /**
   * Decides by raw class only; generic arguments reach decode through type.
   */
  boolean supports(Class<?> clazz);

  /**
   * Returns null when the value is not of the expected JSON kind, so the next converter is tried.
   */
  Object decode(Object value, Type type);
}
