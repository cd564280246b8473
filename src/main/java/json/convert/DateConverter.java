/*
 * Encodes a Date as its getTime() milliseconds and decodes by building a new Date from the value.
 */
package json.convert;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * 时间类型的处理
 */
public final class DateConverter implements DecodeConverter, EncodeConverter {
  public DateConverter() {
  }

  @Override
  public final boolean supports(Class<?> clazz) {
    return Date.class.isAssignableFrom(clazz);
  }

  @Override
  public final Object encode(Object obj) {
    return ((Date) obj).getTime();
  }

  @Override
  public final Object decode(Object value, Type type) {
    // The Object is cast to Long and then unboxed, so the value must be a non-null Long.
    return new Date((long) value);
  }
}
