/*
 * Declares a runtime-visible, inherited annotation for types that carries one Class value, so
 * subclasses of an annotated class also report it through reflection.
 */
package app.common.core.http.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 用于标注类型的标签
 */
@Documented
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface DecodeAs {
    Class value();
}
