/*
 * Converts ordinary objects field by field, and serves as the catch-all converter. Encoding reads
 * every non-static field of the class and its superclasses into a name-sorted TreeMap, keeping
 * only non-null values after toPlain. Decoding creates an instance with the no-argument
 * constructor and sets each field that jsonValue.b(name) accepts, decoded against the field's
 * generic type.
 */
package json.convert;

import org.json.alipay.b;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.Type;
import java.util.TreeMap;

/**
 * 处理Java Bean对象
 */
public final class BeanConverter implements DecodeConverter, EncodeConverter {
  public BeanConverter() {
  }

  @Override
  public final boolean supports(Class<?> clazz) {
    // Accepting every class is why this converter sits last in both converter lists.
    return true;
  }

  @Override
  public final Object encode(Object obj) {
    TreeMap<String, Object> map = new TreeMap<String, Object>();
    Class<?> clazz = obj.getClass();
    Field[] fields;
    // Walks from the runtime class up through each superclass and stops at Object. continue jumps
    // to the while condition, so a class without fields still moves on to its superclass.
    do {
      fields = clazz.getDeclaredFields();
      if (clazz.equals(Object.class)) {
        break;
      }

      if (fields == null || fields.length <= 0) {
        continue;
      }

      for (Field field : fields) {

        Object value = null;
        // Skips the inner-class outer reference and static fields so encoding does not recurse into
        // the enclosing object or a static instance.
        if (field != null && !"this$0".equals(field.getName()) && !Modifier.isStatic(field.getModifiers())) {

          boolean isAccessible = field.isAccessible();
          field.setAccessible(true);
          try {
            Object fieldValue = field.get(obj);
            if (fieldValue != null) {
              field.setAccessible(isAccessible);
              value = JsonEncoder.toPlain(fieldValue);
            }
          } catch (IllegalAccessException e) {
            throw sneakyThrow(e);
          }

        }
        // Null fields and skipped fields leave value null and produce no key, so the map holds
        // only non-null data.
        if (value != null) {
          map.put(field.getName(), value);
        }
      }
    } while ((clazz = clazz.getSuperclass()) != null);

    return map;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public final Object decode(Object value, Type type) {
    if (!value.getClass().equals(b.class)) {
      return null;
    }
    b jsonValue = (b) value;
    Class clazz = (Class<?>) type;
    Object obj = null;
    Field[] fields;
    try {
      // newInstance needs an accessible no-argument constructor. Its failure, like any failure
      // while setting fields, is rethrown unchanged.
      obj = clazz.newInstance();
      do {
        fields = clazz.getDeclaredFields();
        if (clazz.equals(Object.class)) {
          break;
        }

        if (fields == null || fields.length <= 0) {
          continue;
        }
        for (Field field : fields) {
          String name = field.getName();
          Type genericType = field.getGenericType();
          // Fields that jsonValue.b(name) rejects keep their constructor values. Passing the
          // generic type means a List<String> field reaches CollectionConverter as a parameterized
          // type.
          if (jsonValue.b(name)) {
            field.setAccessible(true);
            field.set(obj, JsonDecoder.decode(jsonValue.a(name), genericType));
          }
        }

      } while ((clazz = clazz.getSuperclass()) != null);
    } catch (Throwable e) {
      throw sneakyThrow(e);
    }

    return obj;
  }

  /**
   * 不经包装地重新抛出异常
   */
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // T is inferred as RuntimeException at the call sites, so checked exceptions escape without a
    // throws clause. The return type exists only so callers can write throw sneakyThrow(e); the
    // method never returns.
    throw (T) thrown;
  }
}
