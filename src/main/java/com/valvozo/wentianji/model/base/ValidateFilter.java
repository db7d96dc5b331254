/*
 * Marks a model method with the checks ModelFilter runs before calling it: bit 0 (TOKEN) requires
 * a stored token and bit 1 (NETWORK) requires a connection; the default of 0 checks nothing.
 */
package com.valvozo.wentianji.model.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p/>
 * 文件描述：Model验证方法注解
 *
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ValidateFilter {
    /**
     * 验证类型 @see Type
     * @return 验证类型 @see Type
     */
    int type() default 0;
    class Type{
        public final static int TOKEN = 1;
        public final static int NETWORK = 1<<1;


    }
}
