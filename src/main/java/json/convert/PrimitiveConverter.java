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
    // Values pass through unchanged both ways.
    return g.b.a.k_2.i_2.a(clazz);
  }

  @Override public final Object encode(Object value) {
    return value;
  }

  @Override
  public final Object decode(Object value, Type type) {
    return value;
  }
}
