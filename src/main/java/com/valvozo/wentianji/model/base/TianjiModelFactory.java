/*
 * Builds and caches the proxies that callers use in place of the model classes themselves.
 * getModelProxy instantiates an implementation class through its no-argument constructor and wraps
 * it in a ModelFilter bound to the application context. It then creates a JDK dynamic proxy over
 * the interfaces that class declares, so each interface call passes through the filter's checks.
 * Proxies are kept in a static map by key, so each typed getter returns the same instance on later
 * calls. The typed getters pair each business interface with its implementation class and a fixed
 * key.
 */
package com.valvozo.wentianji.model.base;

import android.content.Context;

import com.valvozo.wentianji.model.biz.ICollectionBiz;
import com.valvozo.wentianji.model.biz.IContentSettingBiz;
import com.valvozo.wentianji.model.biz.IFeedbackBiz;
import com.valvozo.wentianji.model.biz.IFontSettingBiz;
import com.valvozo.wentianji.model.biz.ILoginBiz;
import com.valvozo.wentianji.model.biz.IMainBiz;
import com.valvozo.wentianji.model.biz.INewsBiz;
import com.valvozo.wentianji.model.biz.IPayBiz;
import com.valvozo.wentianji.model.biz.IPushSettingBiz;
import com.valvozo.wentianji.model.biz.IRegistBiz;
import com.valvozo.wentianji.model.biz.ISpreadPathBiz;
import com.valvozo.wentianji.model.biz.IStockBiz;
import com.valvozo.wentianji.model.biz.IStrategyBiz;
import com.valvozo.wentianji.model.biz.IThemeBiz;
import com.valvozo.wentianji.model.biz.ITianjiIndexBiz;
import com.valvozo.wentianji.model.biz.ITianjiThemeBiz;
import com.valvozo.wentianji.model.bizImpl.CollectionModel;
import com.valvozo.wentianji.model.bizImpl.ContentSettingModel;
import com.valvozo.wentianji.model.bizImpl.FeedbackModel;
import com.valvozo.wentianji.model.bizImpl.FontSettingModel;
import com.valvozo.wentianji.model.bizImpl.LoginModel;
import com.valvozo.wentianji.model.bizImpl.MainModel;
import com.valvozo.wentianji.model.bizImpl.NewsModel;
import com.valvozo.wentianji.model.bizImpl.PushSettingModel;
import com.valvozo.wentianji.model.bizImpl.RegisterModel;
import com.valvozo.wentianji.model.bizImpl.SpreadPathModel;
import com.valvozo.wentianji.model.bizImpl.StockModel;
import com.valvozo.wentianji.model.bizImpl.StrategyModel;
import com.valvozo.wentianji.model.bizImpl.ThemeModel;
import com.valvozo.wentianji.model.bizImpl.TianJiThemeModel;
import com.valvozo.wentianji.model.bizImpl.TianjiIndexModel;
import com.valvozo.wentianji.pay.model.PayModel;
import com.valvozo.wentianji.util.StringUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.security.cert.CertificateException;
import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 文件描述：TianjiModel（Model本体代理）工厂（关联model接口即可）
 */
public class TianjiModelFactory {

    /**
     * Passed to ModelFilter.obtain, which throws CertificateException unless it matches the
     * filter's own key code.
     */
    private final static String KEY_CODE = "mamimamihong";

    /**
     * Cache keys, one per model type; if two classes shared a key, the second getter would receive
     * the first class's cached proxy.
     */
    private final static String KEY_COLLECTION_MODEL = "collection_model";
    private final static String KEY_FEEDBACK_MODEL = "feedback_model";
    private final static String KEY_LOGIN_MODEL = "login_model";
    private final static String KEY_MAIN_MODEL = "main_model";
    private final static String KEY_NEWS_MODEL = "news_model";
    private final static String KEY_PUSH_SETTING_MODEL = "push_setting_model";
    private final static String KEY_REGISTER_MODEL = "register_model";
    private final static String KEY_SPREAD_PATH_MODEL = "spread_path_model";
    private final static String KEY_STOCK_MODEL = "stock_model";
    private final static String KEY_STRATEGY_MODEL = "strategy_model";
    private final static String KEY_INDEX_MODEL = "tianji_index_model";
    private final static String KEY_THEME_MODEL = "theme_model";
    private final static String KEY_TIANJI_THEME_MODEL = "tianji_theme_model";
    private final static String KEY_CONTENT_SETTING_MODEL = "content_setting_model";
    private final static String KEY_FONT_SETTING_MODEL = "font_setting_model";
    private final static String KEY_PAY_MODEL="pay_model";

    /**
     * Proxies by model key, filled on first request and never cleared, so each proxy and its
     * application context stay alive for the life of the process.
     */
    private static final Map<String, Object> singleMap = new HashMap<>();

    /**
     * 获取model的动态代理对象（传入相对应的真实对象，代理本身会进行相对应的前置后置处理）
     *
     * @param context  Context对象（代理使用其ApplicationContext）
     * @param realCls  Model对应接口的真实实现类
     * @param modelKey Model的唯一标识
     * @param <T>      BaseModel派生类的接口
     * @return BaseModel接口的动态代理实现**BizImpl
     */
    static public <T> T getModelProxy(Context context, Class realCls,
                                      String modelKey) {

        Object proxy = null;
        //在相对唯一的标识前提下避免重复创建，解决创建无用消耗
        if (StringUtils.emptyCheck(modelKey) || singleMap.get(modelKey) == null) {
            try {
                // Requires a no-argument constructor; setAccessible lets it be protected or
                // private. If there is none, NoSuchMethodException leads to a null return.
                Constructor con = realCls.getDeclaredConstructor();
                con.setAccessible(true);
                Object realObj = con.newInstance(); // ModelImpl_**类的实例化-BaseModel接口对应的实现类（从结构和Class中可以看出）
                // The filter keeps the application context rather than the caller's, so the static
                // cache does not keep the caller's context alive.
                ModelFilter filter = ModelFilter.obtain(realObj,
                        context.getApplicationContext(), KEY_CODE);  //对真实的实现类进行动态代理
                // getInterfaces lists only the interfaces realCls declares itself, not ones
                // inherited from a superclass, so only those methods are reachable through the
                // proxy; each call goes to ModelFilter.invoke.
                proxy = Proxy.newProxyInstance(realCls.getClassLoader(),
                        realCls.getInterfaces(), filter);     //创建动态代理对象
                if (proxy == null) {

                    return null;
                }

            } catch (IllegalAccessException e) {
                // Each construction failure is printed and turned into a null return; nothing is
                // cached, so the next call tries again.
                e.printStackTrace();
                return null;
            } catch (InstantiationException e) {
                e.printStackTrace();
                return null;
            } catch (CertificateException e) {
                e.printStackTrace();
                return null;
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                return null;
            } catch (InvocationTargetException e) {
                e.printStackTrace();
                return null;
            }
            // Cached before returning, so later calls with this key skip reflection and
            // construction.
            singleMap.put(modelKey, proxy);
            // Unchecked cast: if realCls does not implement the caller's T, the ClassCastException
            // appears at the caller's assignment, not here.
            return (T) proxy;
        } else {

            return (T) singleMap.get(modelKey);
        }
    }

    /**
     * Each typed getter fixes the implementation class and cache key for one interface; the first
     * call builds the proxy and later calls return that same object.
     */
    public static ICollectionBiz getCollectionModelProxy(Context context) {
        ICollectionBiz proxy = getModelProxy(context, CollectionModel.class,
                KEY_COLLECTION_MODEL);

        return proxy;

    }

    public static IFeedbackBiz getFeedbackModelProxy(Context context) {
        IFeedbackBiz proxy = getModelProxy(context, FeedbackModel.class,
                KEY_FEEDBACK_MODEL);

        return proxy;

    }


    public static ILoginBiz getLoginModelProxy(Context context) {
        ILoginBiz proxy = getModelProxy(context, LoginModel.class,
                KEY_LOGIN_MODEL);

        return proxy;
    }

    public static IMainBiz getMainModelProxy(Context context) {
        IMainBiz proxy = getModelProxy(context, MainModel.class,
                KEY_MAIN_MODEL);

        return proxy;
    }


    public static INewsBiz getNewsModelProxy(Context context) {
        INewsBiz proxy = getModelProxy(context, NewsModel.class,
                KEY_NEWS_MODEL);

        return proxy;
    }

    public static IPushSettingBiz getPushSettingModelProxy(Context context) {
        IPushSettingBiz proxy = getModelProxy(context, PushSettingModel.class,
                KEY_PUSH_SETTING_MODEL);

        return proxy;
    }

    public static IRegistBiz getRegistModelProxy(Context context) {
        IRegistBiz proxy = getModelProxy(context, RegisterModel.class,
                KEY_REGISTER_MODEL);

        return proxy;
    }


    /**
     * Named without the "Model" part the other getters use, but built and cached the same way.
     */
    public static ISpreadPathBiz getSpreadPathProxy(Context context) {
        ISpreadPathBiz proxy = getModelProxy(context, SpreadPathModel.class,
                KEY_SPREAD_PATH_MODEL);

        return proxy;
    }

    public static IStockBiz getStockModelProxy(Context context) {
        IStockBiz proxy = getModelProxy(context, StockModel.class,
                KEY_STOCK_MODEL);

        return proxy;
    }

    public static IStrategyBiz getStrategyModelProxy(Context context) {
        IStrategyBiz proxy = getModelProxy(context, StrategyModel.class,
                KEY_STRATEGY_MODEL);

        return proxy;
    }

    public static ITianjiIndexBiz getIndexModelProxy(Context context) {
        ITianjiIndexBiz proxy = getModelProxy(context, TianjiIndexModel.class,
                KEY_INDEX_MODEL);

        return proxy;
    }


    /**
     * ThemeModel and TianJiThemeModel use separate keys, so each gets its own proxy.
     */
    public static ITianjiThemeBiz getTianjiThemeModelProxy(Context context) {
        ITianjiThemeBiz proxy = getModelProxy(context, TianJiThemeModel.class,
                KEY_TIANJI_THEME_MODEL);

        return proxy;
    }
    public static IContentSettingBiz getContentSettingModelProxy(Context context) {
        IContentSettingBiz proxy = getModelProxy(context, ContentSettingModel.class,
                KEY_CONTENT_SETTING_MODEL);

        return proxy;
    }
    public static IFontSettingBiz getFontSettingModelProxy(Context context) {
        IFontSettingBiz proxy = getModelProxy(context, FontSettingModel.class,
                KEY_FONT_SETTING_MODEL);

        return proxy;
    }

    public static IThemeBiz getThemeModelProxy(Context context) {
        IThemeBiz proxy = getModelProxy(context, ThemeModel.class,
                KEY_THEME_MODEL);

        return proxy;
    }
    /**
     * PayModel comes from the pay package rather than bizImpl, yet it is proxied and cached like
     * the others under KEY_PAY_MODEL.
     */
    public static IPayBiz getPayModelProxy(Context context) {
        IPayBiz proxy = getModelProxy(context, PayModel.class,
                KEY_PAY_MODEL);
        return proxy;
    }
}
