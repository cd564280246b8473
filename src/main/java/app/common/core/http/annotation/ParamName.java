/*
 * Declares a runtime-visible field annotation holding a JSON key name, which DefaultHttpAdapter
 * reads to rename keys for public fields.
 */
package app.common.core.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 参数名字
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ParamName {
    String value();
}
