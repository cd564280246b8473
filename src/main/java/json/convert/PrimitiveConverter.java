/*
 * Passes values of classes accepted by TypeUtils.Types.isPrimitiveOrString through unchanged in
 * both directions. As first in both chains, it claims those classes before other converters.
 */
package json.convert;

import java.lang.reflect.Type;

/**
 * 处理基本类型（包装类型）
 */
public final class PrimitiveConverter implements DecodeConverter, EncodeConverter {

  public PrimitiveConverter() {
  }

  @Override
  public final boolean supports(Class<?> clazz) {
    return TypeUtils.Types.isPrimitiveOrString(clazz);
  }

  @Override public final Object encode(Object value) {
    return value;
  }

  @Override
  public final Object decode(Object value, Type type) {
    return value;
  }
}
