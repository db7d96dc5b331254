/*
 * Intercepts each call made through a model proxy, runs the checks the method's ValidateFilter
 * asks for, and only then forwards the call to the wrapped model. When a check fails, the real
 * method is skipped and the proxy returns null. The first non-null ErrorCallback argument, if
 * there is one, is told why, using the prompt, status and action from the method's RequestAction.
 * Instances come only from obtain, which needs the matching key code, and they keep the context
 * used for token lookups, connectivity checks and prompt strings.
 */
package com.valvozo.wentianji.model.base;

import android.content.Context;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.network.NetworkState;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.cert.CertificateException;

/**
 * <p/>
 * 文件描述：BaseModel动态代理过滤器
 */
public class ModelFilter implements InvocationHandler {
    /**
     * obtain rejects any key code that differs from this value with a CertificateException.
     */
    private final static String KEY_CODE = "mamimamihong";
    /**
     * The factory passes the application context here.
     */
    private Context mContext;
    /**
     * 真实的model（被动态代理的Model）
     */
    private Object realModel;

    private ModelFilter(Object model, Context context) {
        realModel = model;
        mContext = context;
    }

    /**
     * The only way to create a filter, since the constructor is private.
     */
    static public ModelFilter obtain(Object model, Context context, String keyCode) throws CertificateException {


        if (!KEY_CODE.equals(keyCode)) {

            throw new CertificateException();

        }

        return new ModelFilter(model, context);

    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args)
            throws Throwable {
        Object result;
        //前置处理
        if (doBefore(method, args)) {
            //调用真实的方法
            try {
                // Runs the real model method with the original arguments; it is reached only when
                // every requested check has passed.
                result = method.invoke(realModel, args);
            } catch (InvocationTargetException e) {
                // Rethrows the model's own exception rather than the reflection wrapper, so
                // callers of the proxy see what the model threw.
                throw e.getCause();
            }

        } else {
            // A failed check skips the real method entirely.
            result = null;
        }

        //后置处理
        if (doAfter()) {
            return result;

        } else {

            return null;
        }

    }

    private boolean doBefore(Method method, Object[] args) {
        boolean result = false;
        // Methods without ValidateFilter skip all checks and are called directly.
        ValidateFilter an = method.getAnnotation(ValidateFilter.class);
        if (an != null) {
            int type = an.type();

            // Bit 0 is the TOKEN flag. For example, type 3 (TOKEN|NETWORK) gives 3%2==1, so the
            // token is checked, and then 3>>1 is 1, so the network is checked too. A missing token
            // returns before connectivity is tested. Negative types skip both checks, because
            // Java's % keeps the sign.
            if (type % 2 == 1) {
                if (!validateToken(method, args)) {

                    return false;
                }
            }

            // Bit 1 is the NETWORK flag, shifted down to bit 0 and tested the same way.
            if ((type >> 1) % 2 == 1) {
                if (!validateNetWork(method, args)) {
                    return false;
                }

            }
        }

        result = true;
        return result;
    }

    /**
     * Always returns true, so invoke passes on whatever doBefore produced.
     */
    private boolean doAfter() {
        boolean result = false;

        result = true;
        return result;
    }

    /**
     * 验证网络是否可用
     *
     * @param method
     * @param args
     * @return
     */
    private boolean validateNetWork(Method method, Object[] args) {
        boolean result = false;
        // Only the first non-null ErrorCallback argument is notified; with no such argument the
        // check still fails, silently.
        if (!isConnected()) {

            for (Object arg : args) {
                if (arg != null) {
                    if (arg instanceof BaseModel.ErrorCallback) {
                        String msg = "";
                        int action = -1;
                        String status = "";
                        // Without RequestAction the callback gets an empty message, an empty
                        // status and action -1; a prompt id of 0 or less also leaves the message
                        // empty.
                        RequestAction ra = method
                                .getAnnotation(RequestAction.class);
                        if (ra != null) {
                            if (ra.noNetWorkPrompt() > 0) {
                                msg = mContext.getString(ra.noNetWorkPrompt());
                            }
                            action = ra.action();
                            status = ra.noNetWorkStatus();
                        }
                        ((BaseModel.ErrorCallback) arg).onError(msg, status, action);


                        return result;

                    }
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 验证Token是否合法
     *
     * @param method
     * @param args
     * @return
     */
    private boolean validateToken(Method method, Object[] args) {
        boolean result = false;
        // Fails when no token is stored; unlike BaseModel.checkToken, nothing is logged.
        if (!checkToken()) {
            for (Object arg : args) {
                if (arg != null) {
                    if (arg instanceof BaseModel.ErrorCallback) {
                        String msg = "";
                        int action = -1;
                        String status = "";
                        // Same defaults as the network check, but this one uses the token-specific
                        // prompt and status.
                        RequestAction ra = method
                                .getAnnotation(RequestAction.class);
                        if (ra != null) {
                            if (ra.noTokenPrompt() > 0) {
                                msg = mContext.getString(ra.noTokenPrompt());
                            }
                            action = ra.action();
                            status = ra.noTokenStatus();
                        }
                        ((BaseModel.ErrorCallback) arg).onError(msg, status, action);


                        return result;

                    }
                }
            }
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 判断是否存在当前Token
     *
     * @return
     */
    protected boolean checkToken() {
        boolean result = false;
        AccessToken aToken = null;
        // A token counts as present whenever AccessTokenKeeper returns non-null; its contents are
        // not examined.
        if ((aToken = AccessTokenKeeper.getAccessToken(mContext)) == null) {
            result = false;
        } else {

            result = true;

        }

        return result;
    }

    /**
     * 判断是否有网络链接
     *
     * @return
     */
    protected boolean isConnected() {
        boolean result = false;
        result = NetworkState.getInstance(mContext).isConneted();

        return result;
    }

}
