/*
 * Encodes an enum constant as its name() and decodes by passing the value's toString() to
 * Enum.valueOf. That call throws IllegalArgumentException for a name the enum lacks.
 */
package json.convert;

import java.lang.reflect.Type;

/**
 * 枚举类型的处理
 */
public final class EnumConverter implements DecodeConverter, EncodeConverter {
  public EnumConverter() {
  }

  @Override
  public final boolean supports(Class<?> clazz) {
    return Enum.class.isAssignableFrom(clazz);
  }

  @Override
  public final Object encode(Object value) {
    return ((Enum<?>) value).name();
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public final Object decode(Object value, Type type) {
    return Enum.valueOf((Class) type, value.toString());
  }
}
