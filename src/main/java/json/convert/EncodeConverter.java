/*
 * supports picks the classes a converter takes, and encode turns such an object into its plain
 * form.
 */
package json.convert;

/**
 * 编码转换器
 */
public interface EncodeConverter {
  boolean supports(Class<?> clazz);

  Object encode(Object obj);
}
