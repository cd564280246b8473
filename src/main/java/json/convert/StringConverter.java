/*
 * Decodes to String by calling toString on any value it receives, so numbers and booleans become
 * their text and null stays null; it has no encode side.
 */
package json.convert;

import java.lang.reflect.Type;

/**
 * 处理字符串类型
 */
public final class StringConverter implements DecodeConverter {
  public StringConverter() {
  }

  @Override
  public final boolean supports(Class<?> clazz) {
    return clazz.equals(String.class);
  }

  @Override
  public final Object decode(Object value, Type type) {
    return value == null ? null : value.toString();
  }
}
