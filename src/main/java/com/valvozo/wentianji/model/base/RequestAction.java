package com.valvozo.wentianji.model.base;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p/>
 * 文件描述：请求参数设置注释（用于对BaseModel的Pojo进行动态代理时进行参数设置）
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface RequestAction {
    /**
     * 如果在没有Token值得情况下提示的内容
     *
     * @return
     */
    int noTokenPrompt() default -1;

    /**
     * 在没有网络情况下的提示内容
     *
     * @return
     */
    int noNetWorkPrompt() default -1;

    /**
     * 如果在没有Token值得情况下通知的状态值
     *
     * @return
     */
    String noTokenStatus() default "";

    /**
     * 在没有网络情况下通知的状态值
     *
     * @return
     */
    String noNetWorkStatus() default "";

    /**
     * 定义用户操作内容ID
     *
     * @return
     */
    int action() default -1;


}
