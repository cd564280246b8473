/*
 * Converts Java arrays in both directions. Encoding turns each element into its plain form through
 * JsonEncoder.toPlain and collects the results in an ArrayList. Decoding builds an array of the
 * target's component class and decodes each element against that class through JsonDecoder.
 */
package json.convert;

import org.json.alipay.a;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 处理数组类型
 */
public final class ArrayConverter implements DecodeConverter, EncodeConverter {
  public ArrayConverter() {
  }

  @Override
  public final boolean supports(Class<?> clazz) {
    return clazz.isArray();
  }

  @Override
  public final Object encode(Object obj) {
    List<Object> result = new ArrayList<>();
    for (int i = 0; i < Array.getLength(obj); i++) {
      // Array.get boxes primitive elements, so an int[] of length 2 yields two Integer objects
      // before toPlain sees them.
      result.add(JsonEncoder.toPlain(Array.get(obj, i)));
    }
    return result;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public final Object decode(Object value, Type type) {
    // Returning null for a value of any other class lets JsonDecoder.decode move on to the next
    // converter.
    if (!value.getClass().equals(a.class)) {
      return null;
    }

    a arrayValue = (a) value;

    // Only a plain Class can give a component type, so a generic array type is rejected before the
    // cast below.
    if (type instanceof GenericArrayType) {
      throw new IllegalArgumentException("Does not support generic array!");
    }

    Class<?> clazz = (Class<?>) type;
    Class<?> genericClass = clazz.getComponentType();
    Object array = Array.newInstance(genericClass, arrayValue.a());
    for (int i = 0; i < arrayValue.a(); i++) {
      Object elem = JsonDecoder.decode(arrayValue.a(i), genericClass);
      Array.set(array, i, elem);
    }
    return array;
  }
}
