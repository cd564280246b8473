/*
 * Converts Collection types in both directions. Encoding copies each element's toPlain form into
 * an ArrayList. Decoding picks a concrete collection for the requested type, then decodes every
 * element against the type's first type argument.
 */
package json.convert;

import org.json.alipay.a;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.TreeSet;

/**
 * 处理数据容器类型
 */
public final class CollectionConverter implements DecodeConverter, EncodeConverter {
  public CollectionConverter() {
  }

  /**
   * 支持Collection类型及子类
   */
  @Override
  public final boolean supports(Class<?> clazz) {
    return Collection.class.isAssignableFrom(clazz);
  }

  @Override
  public final Object encode(Object obj) {
    @SuppressWarnings("rawtypes")
    Collection collection = (Collection) obj;
    // Elements keep the collection's iteration order, so a HashSet yields whatever order its
    // iterator gives.
    List<Object> result = new ArrayList<Object>();
    Iterator<?> iterator = collection.iterator();
    while (iterator.hasNext()) {
      Object elem = iterator.next();
      result.add(JsonEncoder.toPlain(elem));
    }
    return result;
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  public final Object decode(Object value, Type type) {
    if (!value.getClass().equals(a.class)) {
      return null;
    }

    Collection collection;

    Class<?> clazz = TypeUtils.Types.rawClass(type);
    a arrayValue = (a) value;

    // Each test asks whether the requested type can hold the candidate, in order. For Set the
    // first match is HashSet, for SortedSet it is TreeSet, and for List it is ArrayList. Any other
    // concrete class such as LinkedList falls through to its no-argument constructor.
    if (clazz == AbstractCollection.class || clazz == Collection.class) { //如果是AbstractCollection或Collection，则使用ArrayList
      collection = new ArrayList<>();
    } else if (clazz.isAssignableFrom(HashSet.class)) { //HashSet
      collection = new HashSet<>();
    } else if (clazz.isAssignableFrom(LinkedHashSet.class)) {
      collection = new LinkedHashSet<>();
    } else if (clazz.isAssignableFrom(TreeSet.class)) {
      collection = new TreeSet<>();
    } else if (clazz.isAssignableFrom(ArrayList.class)) {
      collection = new ArrayList<>();
    } else if (clazz.isAssignableFrom(EnumSet.class)) { //EnumSet
      // EnumSet.noneOf needs the element class, which is taken from the first type argument when
      // one is given.
      Class<?> genericClass = Object.class;
      if (type instanceof ParameterizedType) {
        genericClass = (Class<?>) ((ParameterizedType) type).getActualTypeArguments()[0];
      }
      collection = EnumSet.noneOf((Class) genericClass);
    } else {
      try {
        collection = (Collection) clazz.newInstance();
      } catch (Exception ex) {
        throw new IllegalArgumentException("create instane error, class " + clazz.getName());
      }
    }

    // A raw type such as List.class reaches the exception even though a collection was already
    // created. Only the first type argument is used for every element.
    if (type instanceof ParameterizedType) { //设置了泛型
      ParameterizedType ptype = (ParameterizedType) type;
      Type generic = ptype.getActualTypeArguments()[0];
      for (int i = 0; i < arrayValue.a(); i++) {
        Object elem = JsonDecoder.decode(arrayValue.a(i), generic);
        collection.add(elem);
      }
    } else {
      throw new IllegalArgumentException("Does not support the implement for generics.");
    }

    return collection;
  }
}
