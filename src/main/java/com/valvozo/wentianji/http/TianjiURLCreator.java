/*
 * Builds the request URLs the app sends to its news, strategy, topic, comment, feedback,
 * statistics and payment endpoints, plus a few third-party login and push-connection addresses.
 * Most builders join the mutable SERVER_URL, a fixed path, often a version segment and the uid
 * from an AccessToken. They then append a token query value that StringUtils.getMD5Token derives
 * from that uid and token. Most builders return an empty string instead of throwing when the token
 * is missing or the concatenation fails, though a few let a null token escape as an exception.
 * SERVER_URL, GAME_SERVER_URL and WX_API_URL are read at each call, so reassigning them redirects
 * every URL built afterwards; nothing is cached between calls.
 */
package com.valvozo.wentianji.http;

import android.content.Context;

import com.valvozo.wentianji.bean.account.AccessToken;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.util.AppUtils;
import com.valvozo.wentianji.util.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class TianjiURLCreator {
	/**
	 * Mutable base with scheme and trailing slash; every path below is appended with no leading
	 * slash, so any value assigned here must keep the trailing slash or the host and path run
	 * together.
	 */
	public static String SERVER_URL = "http://www.newsportal.example/";//默认服务器地址
	public static String SERVICE_CURRENT_IP="www.newsportal.example";//运行中的服务器ip
	/**
	 * Base read only by payUrl and gameCenterUrl; like SERVER_URL it is non-final and must end
	 * with a slash.
	 */
	public static String GAME_SERVER_URL = "http://game.gameportal.example/";//游戏支付服务器地址

	/**
	 * Final reference pair: the URL form carries scheme and trailing slash so it can be assigned
	 * to SERVER_URL, and the companion constant is the bare host of the same server.
	 */
	public static final String SERVER_URL_IP = "http://www.newsportal.example/";//服务器域名地址
	public static final String SERVICE_IP="www.newsportal.example";

	/**
	 * Numeric-address pair with the same shape as the one above, also suitable for assignment to
	 * SERVER_URL.
	 */
	public static final String SERVER_URL_DOMAIN = "http://203.0.113.15/";//服务器ip地址
	public static final String SERVICE_IP_DOMAIN="203.0.113.15";

	/**
	 * Request-kind codes as explicit ints; declaration order carries no meaning, for example
	 * ACTION_SEARCH_THEME is 27 but is declared after ACTION_STRATEGYINFO, which is 30.
	 */
	public static final int ACTION_LOGIN = 0;// 登录
	public static final int ACTION_GET_STRATEGY_LIST = 1;// 获取策略列表
	public static final int ACTION_DELETE_STRATEGY = 2;// 删除策略
	public static final int ACTION_GET_NEWS_LIST = 3;// 获取新闻列表
	public static final int ACTION_ADD_NEWS_COLLECT = 4;// 添加新闻收藏
	public static final int ACTION_GET_NEWS_DETAIL_INFO = 5;// 获取新闻详情
	public static final int ACTION_GET_RECOMMEND_STRATEGY = 6;// 获取推荐策略
	public static final int ACTION_ADD_STRATEGY = 7;// 添加策略
	public static final int ACTION_GET_STOCK_LIST = 8;// 获取股票列表
	public static final int ACTION_GET_VCODE = 9;// 获取验证码
	public static final int ACTION_REGISTER = 10;// 注册
	public static final int ACTION_FIND_PASSWORD = 11;// 找回密码
	public static final int ACTION_GET_FEEDBACK = 12;// 获取意见反馈
	public static final int ACTION_SEND_FEEDBACK = 13;// 发送意见反馈
	public static final int ACTION_GET_COLLECTION = 14;// 获取收藏夹
	public static final int ACTION_DELETE_COLLECTION = 15;// 删除收藏
	public static final int ACTION_GET_SPREAD_PATH = 16;// 获取热点集合传播路径
	public static final int ACTION_GET_TIANJI_INDEX = 17;// 获取关键字索引摘要
	public static final int ACTION_SEND_PUSH_SETTING = 18;// 发送推送推送设置
	public static final int ACTION_UPLOAD_DEVICE_TOKEN = 19;// 上传Device Token
	public static final int ACTION_SEND_STATISTICAL_INFO = 20;// 发送统计信息
	public static final int ACTION_GET_NEWS_DETAIL = 21;// 获取新闻详情
	public static final int ACTION_GET_HOT_NEWS_LIST = 22;// 获取热门新闻列表
	public static final int ACTION_GET_HOT_NEWS_CHANNEL = 23;// 获取热门新闻频道列表
	public static final int ACTION_SEND_DELETE_NEWS = 24;// 删除新闻
	public static final int ACTION_CHECK_AD_UPDATE = 25;// 广告更新检测
	public static final int ACTION_SET_LIKE = 26;// 点赞(取消赞)
	public static final int ACTION_GET_TIANJI_PUSH_UID = 28;// 获取新闻推送的uid
	public static final int ACTION_PUSHSWITCH = 29;// 推送开关接口
	public static final int ACTION_STRATEGY_PREVIEW_LIST = 31;// 策略预览列表
	public static final int ACTION_STRATEGYINFO = 30;// 仅了解策略信息
	public static final int ACTION_SEARCH_THEME = 27;// 搜索专题
    public static final int ACTION_CHANNEL = 32;   //专题频道接口
    public static final int THEME_LIST_ACTION = 33; //专题列表刷新接口
    public static final int ACTION_FOLLOW = 34;//关注
	public static final int ACTION_UNFOLLOW = 35;//取消关注
	public static final int ACTION_THEME_NEWS_LIST = 36;//专题时间轴新闻列表接口
	public static final int ACTION_PAY = 37; //支付
	public static final int ACTION_NEWSCOMMENT = 38; //新闻评论
	public static final int ACTION_SEND_NEWSCOMMENT = 39; //填写评论
	public static final int ACTION_UPORDOWN_NEWSCOMMENT = 40;//顶踩
	public static final int ACTION_GET_HOT_VIDEO_NEWS_LIST = 41;//获取热点视频新闻列表
	public static final int ACTION_GET_LIKE_COUNT = 42;//获取点赞
        public static final int ACTION_TV_NEWS_LIST = 43;//视频条新闻列表

	public static final int ACTION_SEND_FEEDBACK_PICTURE = 43;// 意见反馈中发送图片
	public static final int ACTION_GET_FEEDBACK_DETAIL = 44;// 获取意见反馈问题详情
	public static final int ACTION_STRATEGY_PREVIEW_LIST2 = 45;// 获取策略预览列表
	public static final int ACTION_GET_NEWS_LIST2 = 46;//时间轴刷新, 下拉加载

    /**
     * Guarded builder pattern shared by the versioned methods that follow: with a null token or
     * null uid the result stays "". Otherwise the result has the form base +
     * "mobile/topic/list/search/" + version + "/" + uid + "?token=" + derived value. For example,
     * version "5.0" and uid "42" give ".../search/5.0/42?token=...".
     */
    public static String getSearchThemeUrl(String version, AccessToken aToken){
        String url = "";
        if(aToken != null && aToken.getUid() != null){
            // The assignment happens only after the whole expression is evaluated, so if
            // getMD5Token throws, url keeps its initial "" rather than holding a partial address.
            try{
                url = SERVER_URL + "mobile/topic/list/search/" + version + "/" + aToken.getUid() + "?token=" + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

	/**
	 * Same guard and layout as getSearchThemeUrl, pointed at the comment-list endpoint.
	 */
	public static String getNewsCommentListUrl(String version, AccessToken aToken){
		String url = "";
		if(aToken != null && aToken.getUid() != null){
			try{
				url = SERVER_URL + "mobile/comment/getNewsComment/" + version + "/" + aToken.getUid() + "?token=" + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Comment-submission address; identical layout to the comment-list builder except for the path
	 * segment.
	 */
	public static String getSendNewsCommentUrl(String version, AccessToken aToken){
		String url = "";
		if(aToken != null && aToken.getUid() != null){
			try{
				url = SERVER_URL + "mobile/comment/add/" + version + "/" + aToken.getUid() + "?token=" + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Address for up/down votes on a comment, built with the same uid-and-token guard.
	 */
	public static String getUpOrDownNewsCommentUrl(String version, AccessToken aToken){
		String url = "";
		if(aToken != null && aToken.getUid() != null){
			try{
				url = SERVER_URL + "mobile/comment/upDown/" + version + "/" + aToken.getUid() + "?token=" + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Reads extra news info such as the like count from the news extInfo path; layout matches the
	 * other guarded builders.
	 */
	public static String getLikeCountUrl(String version, AccessToken aToken){
        String url = "";
        if(aToken != null && aToken.getUid() != null){
            try{
                url = SERVER_URL + "mobile/tianji/news/extInfo/" + version + "/" + aToken.getUid() + "?token=" + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

	/**
	 * Like or unlike target; the path alone separates it from getLikeCountUrl.
	 */
	public static String getLikeUrl(String version, AccessToken aToken){
		String url = "";
		if(aToken != null && aToken.getUid() != null){
			try{
				url = SERVER_URL + "mobile/tianji/goodNews/" + version + "/" + aToken.getUid() + "?token=" + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * clientFrom is appended raw after the token as a second query parameter, so a value
	 * containing '&' or spaces would alter the query.
	 */
	public static String getAdUpdateUrl(String clientFrom, String version, AccessToken aToken){
		String url = "";
		if(aToken != null && aToken.getUid() != null){
			try{
				url = SERVER_URL + "mobile/ad/appstart/" + version + "/" + aToken.getUid() + "?token=" + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()) + "&clientFrom=" + clientFrom;
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	/**
	 * Push on/off switch address, under the newsStrategy path rather than the support path.
	 */
	public static String getPushSwitchUrl(String version, AccessToken aToken){
		String url = "";
		if(aToken != null && aToken.getUid() != null){
			try{
				url = SERVER_URL + "mobile/tianji/newsStrategy/pushSwitch/" + version + "/" + aToken.getUid() + "?token=" +StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}
	/**
	 * Topic channel list, versioned and guarded the same way.
	 */
	public static String getThemeChannelsUrl(String version, AccessToken aToken){
        String url = "";
        if(aToken != null && aToken.getUid() != null){
            try{
                url = SERVER_URL + "mobile/topic/channels/" + version + "/" + aToken.getUid() + "?token=" +StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }
    /**
     * Path order is version/uid/channelId/pageNum, then isauto before token. Example: channel "3",
     * page "2", isAuto "1" give ".../topic/list/v/42/3/2?isauto=1&token=...".
     */
    public static String getTianJiThemeListUrl(String version, AccessToken aToken,String channelId,String pageNum,String isAuto){
        String url = "";
        if(aToken != null && aToken.getUid() != null){
            try{
                url = SERVER_URL + "mobile/topic/list/" + version + "/" + aToken.getUid()+ "/"+channelId+"/"+pageNum+ "?isauto="+isAuto+"&token=" +StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }

    /**
     * Follow-topic address; getStopfocusThemeUrl is its counterpart with the stopfocus path.
     */
    public static String getDofocusThemeUrl(String version,AccessToken aToken){
        String url = "";
        if(aToken != null && aToken.getUid() != null){
            try{
                url = SERVER_URL + "mobile/topic/dofocus/" + version + "/" + aToken.getUid() + "?token=" +StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }
    /**
     * Unfollow-topic address, guarded like its follow counterpart.
     */
    public static String getStopfocusThemeUrl(String version,AccessToken aToken){
        String url = "";
        if(aToken != null && aToken.getUid() != null){
            try{
                url = SERVER_URL + "mobile/topic/stopfocus/" + version + "/" + aToken.getUid() + "?token=" +StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        return url;
    }
	// 时间轴数据请求
	public static String getThemeNewsListUrl(String version,String topicId,AccessToken aToken,String op,String channel,String switchId,boolean isFirstLoad, String mediaType){
	    // Unlike the guarded builders, there is no null check here. A null aToken raises a
	    // NullPointerException inside the try, which the catch absorbs, so the caller still
	    // receives "".
	    String url = "";
        try{
            // Segments run version/uid/topicId/op/switchId. isFirstLoad becomes the literal "yes"
            // or "no", and mediaType sits before the token. Example: op "up", switchId "0", true
            // give ".../news/v/42/7/up/0?channel=c&first=yes&mediaType=m&token=...".
            url = SERVER_URL + "mobile/topic/news/" + version+"/"+aToken.getUid() + "/" + topicId
                + "/" + op + "/" + switchId + "?" + "channel=" + channel + "&first="+(isFirstLoad?"yes":"no") + "&mediaType=" + mediaType + "&token=" +StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
        }catch (Exception e) {
            e.printStackTrace();
        }
		return url;
	}

	// 视频条请求地址
	public static String getTvNewsListUrl(String version,String pageNum,String topicId,AccessToken aToken,boolean isFirst){
		// Video-strip list with path version/uid/topicId/pageNum; a null token is caught by the
		// generic catch and yields "".
		String url = "";
		try{
			url = SERVER_URL + "mobile/topic/tv/list/" + version+"/"+aToken.getUid()+"/"+topicId+"/"+pageNum+"?token=" + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		}catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	// 获取新闻消息列表url
	public static String getMsgURL(final AccessToken aToken,
			final String version) {
		// Only aToken is checked, so a null uid is concatenated as the text "null". This page
		// passes version and uid as query parameters instead of path segments.
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "wap/msg/index.do?version="
						+ version
						+ "&uid="
						+ aToken.getUid()
						+ "&token="
						+ StringUtils.getMD5Token(aToken.getUid(),
						aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	// 消息分享链接
	public static String getMsgShareURL() {
		// Fixed query whose uid and version are left empty; that empty "name=" form is the shape
		// getAdUrl fills in by text replacement.
		String url = "";

		try {
			url = SERVER_URL + "wap/msg/share.do?uid=&version=";
		} catch (Exception e) {
			e.printStackTrace();
		}

		return url;
	}

	/**
	 * The path ends with "/" before "?token=", unlike the other tianji collection builders, so the
	 * server receives an empty trailing segment.
	 */
	public static String getCollectionsURL(AccessToken aToken) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/getCollectionList/"
						+ aToken.getUid()
						+ "/?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
						aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * The caller-supplied urlName comes before the uid here, the reverse of the versioned
	 * builders, and it is inserted without encoding.
	 */
	public static String getNewsDeleteURL(final AccessToken aToken,
			final String urlName) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/newsDelete/"
						+ urlName
						+ "/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
						aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public static String addCollectionURL(AccessToken aToken) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/addCollection/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
						aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public static String delCollectionsURL(AccessToken aToken) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/delCollection/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * count is written in decimal as an extra path segment after the uid. For example, 20 gives
	 * ".../getStrategyHistoryNews/42/20?token=...".
	 */
	public static String getStrategyHistoryNewsURL(AccessToken aToken,
			int count) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/getStrategyHistoryNews/"
						+ aToken.getUid()
						+ "/"
						+ count
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * This overload has no count parameter and targets the searchNews/search path instead, so
	 * choosing the overload also chooses the endpoint.
	 */
	public static String getStrategyHistoryNewsURL(AccessToken aToken) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/searchNews/search/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
						aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public static String addStrategyURL(AccessToken aToken) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/newsStrategy/add/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Strategy info lookup; version comes before uid in the path, matching the newer versioned
	 * layout.
	 */
	public static String getStrategyInfoURL(AccessToken aToken,String version) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/strategy/infor/"
						+ version
						+ "/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
						aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Strategy preview list with the same version/uid layout as getStrategyInfoURL.
	 */
	public static String getStrategyPreviewListURL(AccessToken aToken,String version) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/strategy/view/"
						+ version
						+ "/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Strategy deletion address; no version segment, only uid and token.
	 */
	public static String deleteStrategiesURL(AccessToken aToken) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/newsStrategy/delete/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * Unversioned strategy list; getStrategyListURLV5 is the versioned variant with a genre
	 * filter.
	 */
	public static String getStrategyListURL(AccessToken aToken) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/getStrategyList/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 新版获取策略列表
	 * @param aToken
	 * @param genre
	 * @param version
	 * @return
	 */
	public static String getStrategyListURLV5(AccessToken aToken,String genre,String version) {
		// genre goes in the query ahead of token. Example: genre "1", version "5.0" give
		// ".../strategy/list/5.0/42?genre=1&token=...".
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/strategy/list/" +version+"/"
						+ aToken.getUid() +"?genre=" + genre
						+ "&token="
						+ StringUtils.getMD5Token(aToken.getUid(),
						aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * The fixed "0" occupies the slot where getStrategyListURL puts the uid, yet the token value
	 * is still derived from the real uid and token.
	 */
	public static String getAdvisoryKeywordsURL(AccessToken aToken) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/tianji/getStrategyList/0"
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 发送意见反馈URL
	 *
	 * @param aToken
	 * @return
	 */
	public static String sendFeedbackURL(AccessToken aToken) {
		// Feedback submission address under the support path; null aToken gives "".
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/support/feedback/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 意见反馈中上传图片URL
	 *
	 * @param aToken
	 * @return
	 */
	public static String sendFeedbackPictureURL(final AccessToken aToken) {
		// Image-upload address for feedback; same layout as sendFeedbackURL.
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/support/imageupload/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 获取意见反馈URL
	 *
	 * @param aToken
	 * @return
	 */
	public static String getFeedbackURL(AccessToken aToken) {
		// Feedback list address, guarded on aToken only.
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/support/getfeedback/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	/**
	 * 获取意见反馈详情页URL
	 *
	 * @param aToken
	 * @return
	 */
	public static String getFeedbackDetailURL(AccessToken aToken) {
		// Feedback detail address with the uid-and-token layout; which item to show is not part of
		// the URL.
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/support/getfeedbackdetail/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return url;
	}

	public static String shareStrategyURL(final String shareActionUrl,
										  final AccessToken aToken, final String strategyId,
										  final String strategyName) {
		// shareActionUrl is prefixed directly to "strategyId=", so it must already end in '?' or
		// '&'. Only strategyName is URL-encoded as UTF-8; count=10 and pageNum=1 are fixed, and no
		// token is added.
		String backUrl = "";

		if (aToken != null) {
			try {
				backUrl = shareActionUrl
						+ "strategyId="
						+ strategyId
						+ "&strategyName="
						+ URLEncoder.encode(strategyName, "utf-8")
						+ "&uid="
						+ aToken.getUid()
						+ "&count=10&pageNum="
						+ 1;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return backUrl;

	}

	/**
	 * 发送PUSH通知设置URL
	 *
	 * @param aToken
	 * @return
	 */
	public static String sendPushSettingURL(AccessToken aToken, String freq,
			String startTime, String endTime, String clientFrom) {
		// Path order is uid/freq/startTime/endTime, then token and appType. For example, freq "2",
		// start "08:00", end "22:00" are placed raw, so characters such as ':' reach the path
		// unencoded.
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/support/subscribe/" + aToken.getUid() + "/" + freq + "/" + startTime + "/" + endTime
						+ "?token=" + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken())
						+ "&appType=" + clientFrom;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return url;
	}

	/**
	 * 上传Device Token
	 *
	 * @param aToken
	 * @return
	 */
	public static String sendDeviceTokenURL(AccessToken aToken) {
		String url = "";
		if (aToken != null) {
			try {
				url = SERVER_URL
						+ "mobile/support/devicetoken/"
						+ aToken.getUid()
						+ "?token="
						+ StringUtils.getMD5Token(aToken.getUid(),
								aToken.getToken());

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return url;
	}

	/**
	 * 注册Url
	 *
	 * @return
	 */
	public static String registerURL() {
		// This builder and the others below that take no AccessToken are a single concatenation
		// with no exception path and need no signed-in user.
		return SERVER_URL + "mobile/register";
	}

	/**
	 * V3.1注册Url
	 *
	 * @return
	 */
	public static String registerV3p1URL() {
		return SERVER_URL + "mobile/register/V3.1";
	}

	/**
	 * 登录Url
	 *
	 * @return
	 */
	public static String loginURL() {
		return SERVER_URL + "mobile/loginnew";
	}

	/**
	 * 第三方账号登录
	 *
	 * @return
	 */
	public static String pLoginURL() {
		return SERVER_URL + "mobile/plogin";
	}

	/**
	 * 获取验证码URL
	 *
	 * @return
	 */
	public static String getVcodeURL() {
		return SERVER_URL + "mobile/getVcode";
	}

	/**
	 * 找回密码Url
	 *
	 * @return
	 */
	public static String findPasswordURL() {
		return SERVER_URL + "mobile/findPassword";
	}

	/**
	 * 获取新闻详情URL
	 *
	 * @return
	 */
	public static String getNewsDetailsURL() {
		return SERVER_URL + "mobile/tianji/getDetails";
	}

	/**
	 * 版本信息接口
	 *
	 * @return
	 */
	public static String getVersionURL(String version, String clientType) {
		// Version travels in the path and the client type in the appType query;
		// getVersionV4p3p1URL adds uid as a query value.
		return SERVER_URL + "mobile/support/latestinfo/" + version + "?appType=" + clientType;
	}

	/**
	 * V4.3.1版本信息接口
	 *
	 * @return
	 */
	public static String getVersionV4p3p1URL(String version, String uid, String clientType) {
		// uid is passed as a plain string, so a null becomes the text "null" in the query.
		return SERVER_URL + "mobile/support/appInfo/" + version + "?uid=" + uid + "&appType=" + clientType;
	}

	/**
	 * 获取新闻源接口
	 *
	 * @return
	 */
	public static String getNewsSourceURL() {
		return SERVER_URL + "mobile/support/newsSourceGenre";
	}

	/**
	 * 获取APP分享的链接url
	 *
	 * @return
	 */
	public static String getAPPShareURL(AccessToken aToken) {
		// No guard and no try: a null aToken throws here. The "?&" pair leaves an empty first
		// query item before uid.
		return SERVER_URL + "wap/sharetj.do?&uid=" + aToken.getUid();
	}

	public static String getHotNewsChannelsURL(AccessToken aToken,
			String version) {
		// No null guard; a null aToken fails inside the try and the method returns "".
		String backUrl = "";
		try {
			backUrl = SERVER_URL
					+ "mobile/hotnews/channels/"
					+ version
					+ "/"
					+ aToken.getUid()
					+ "?token="
					+ StringUtils.getMD5Token(aToken.getUid(),
							aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backUrl;
	}

	public static String getHotNewsURL(AccessToken aToken, String op,
			String subjectId, int startId, int size) {
		String backUrl = "";
		try {
			// startId and size are ints rendered in decimal. For example, startId 120 and size 20
			// end the path with "/120/20" before the token.
			backUrl = SERVER_URL + "mobile/tianji/hotnews/" + aToken.getUid()
					+ "/" + op + "/" + subjectId + "/" + startId + "/" + size
					+ "?token="
					+ StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return backUrl;
	}

	public static String getHotNewsURLV4v3v1(AccessToken aToken, String version,
			String topic, String reverse, String lastId) {
		String backUrl = "";
		try {
			// This builder appends aToken.getToken() directly instead of the getMD5Token value
			// used by getHotNewsURLV4v3v3 and the rest.
			backUrl = SERVER_URL + "mobile/tianji/userHotnews/" + version + "/"
					+ aToken.getUid() + "/" + topic + "/" + reverse + "/"
					+ lastId + "?token=" + aToken.getToken();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return backUrl;
	}

	public static String getHotNewsURLV4v3v3(AccessToken aToken,
			String version, String topic, String reverse, String lastId) {
		String backUrl = "";
		try {
			// Same segment order as getHotNewsURLV4v3v1 (version/uid/topic/reverse/lastId) on the
			// hotnews/news path, with the derived token value.
			backUrl = SERVER_URL + "mobile/hotnews/news/" + version + "/"
					+ aToken.getUid() + "/" + topic + "/" + reverse + "/"
					+ lastId + "?token="
					+ StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return backUrl;

	}

    public static String getFocusNewsUrl(AccessToken aToken, String version, String size) {
        String backUrl = "";
        try {
            // size is a string segment after the uid; a null token ends in the catch and gives "".
            backUrl = SERVER_URL + "mobile/hotnews/focusnews/" + version + "/"
                    + aToken.getUid() + "/" + size + "?token="
                    + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return backUrl;

    }

    public static String getCityNewsUrl(AccessToken aToken, String version, String size, String city) {
        String backUrl = "";
        try {
            // city is the first segment, ahead of version, unlike the other hotnews builders. For
            // example, city "beijing" gives ".../citynews/beijing/v/42/10?token=...".
            backUrl = SERVER_URL + "mobile/hotnews/citynews/" + city + "/" + version + "/"
                    + aToken.getUid() + "/" + size + "?token="
                    + StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return backUrl;

    }

	public static String getVideoNewsListUrl(AccessToken aToken, String version,
			String size) {
		String url = "";
		try {
			// Video news list with the focusnews layout: version/uid/size.
			url = SERVER_URL + "mobile/hotnews/videonews/" + version + "/"
					+ aToken.getUid() + "/" + size + "?token="
					+ StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}
	public static String getSpreadPathURL(AccessToken aToken) {
		String url = "";
		try {
			// Unversioned uid-and-token layout; the statistics and ad builders that follow share
			// it and differ only in path.
			url = SERVER_URL + "mobile/tianji/getNewsSet/" + aToken.getUid()
					+ "?token="
					+ StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getTianjiIndexURL(AccessToken aToken) {
		String url = "";
		try {
			url = SERVER_URL + "mobile/tianji/keyword/analysis/"
					+ aToken.getUid() + "?token="
					+ StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String sendStatisticalInfoUrl(AccessToken aToken) {
		String url = "";
		try {
			// Page-stay statistics address; null aToken is absorbed by the catch and yields "".
			url = SERVER_URL + "mobile/statistics/timeOnPage/"
					+ aToken.getUid() + "?token="
					+ StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getAdStateTimeInfoUrl(AccessToken aToken){
		String url = "";
		try {
			// Ad stay-time statistics address with the same shape as the page-stay one.
			url = SERVER_URL + "mobile/statistics/adStay/"
					+ aToken.getUid() + "?token="
					+ StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getAdShowTimeInfoUrl(AccessToken aToken){
		String url = "";
		try {
			// Ad display statistics address.
			url = SERVER_URL + "mobile/statistics/adShow/"
					+ aToken.getUid() + "?token="
					+ StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getSendAppStartCountUrl(AccessToken aToken){
		String url = "";
		try {
			// App start count statistics address.
			url = SERVER_URL + "mobile/statistics/appStart/"
					+ aToken.getUid() + "?token="
					+ StringUtils.getMD5Token(aToken.getUid(), aToken.getToken());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getSendAppCrashLogUrl(String version){
		String url = "";
		try {
			// Crash-log upload needs no user, so only the version segment is appended.
			url = SERVER_URL + "mobile/support/appLog/" + version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return url;
	}

	public static String getWeiboRedirectUrl(){
		// A fixed absolute address not derived from SERVER_URL, so reassigning SERVER_URL leaves
		// this redirect unchanged.
		return "http://www.newsportal.example/loginBySinaWeibo.do";
	}

	/**
	 * Non-final base for the WeChat OAuth calls below; the paths appended to it have no leading
	 * slash.
	 */
	public static String WX_API_URL = "https://api.weixin.qq.com/";//微信接口地址

	/**
	 * 获取微信的Access_token链接
	 * @param code
	 * @param appId
	 * @param appSecret
	 * @return
	 */
	public static String getWXTokenUrl(String code, String appId, String appSecret) {
		// All four values are concatenated without encoding, and grant_type is fixed to
		// authorization_code, so code must be the value returned from the WeChat authorization
		// step.
		return WX_API_URL + "sns/oauth2/access_token?appid=" + appId + "&secret=" + appSecret + "&code=" + code + "&grant_type=authorization_code";
	}

	/**
	 * 微信的用户信息链接
	 * @param access_token
	 * @param openId
	 * @return
	 */
	public static String getWXUserInfoUrl(String access_token, String openId) {
		// The access_token here is WeChat's own token from the getWXTokenUrl exchange, not the
		// app's AccessToken.
		return  WX_API_URL + "sns/userinfo?access_token=" + access_token + "&openid=" + openId;
	}

	/**
	 * 获取长连接地址
	 * @param remoteHost
	 * @param remotePort
	 * @return
	 */
	public static String getGissoPushUrl(String remoteHost, String remotePort) {
		return "http://" + remoteHost + ":" + remotePort + "/mpa/app_login";
	}

	/**
	 * 关于页面
	 * @return
	 */
	public static String getTianjiAboutUrl() {
		return SERVER_URL + "wap/about.do";
	}

	/**
	 * 用户须知
	 * @return
	 */
	public static String getTianjiAgreementUrl() {
		return SERVER_URL + "wap/agreement.do";
	}

	/**
	 * 打赏链接
	 * @param aToken
	 * @return
	 */
	public static String payUrl(final AccessToken aToken) {
		String backUrl = "";
		try {
			// Here the raw token is URL-encoded as UTF-8 instead of passed through getMD5Token.
			// Only UnsupportedEncodingException is caught, so a null aToken propagates as a
			// NullPointerException.
			backUrl = GAME_SERVER_URL + "mobile/orderNew/buildOrder/" + aToken.getUid() + "?token=" + URLEncoder.encode(aToken.getToken(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return backUrl;
	}

	/**
	 * 游戏中心
	 * @return
	 */
	public static String gameCenterUrl() {
		// The "#/home" part is a fragment, so it is never sent to the server and is left for the
		// page to read.
		return GAME_SERVER_URL + "wap/gamecenter/#/home";
	}

	// 在广告链接的uid、version、token参数后补上当前用户的值
	public static String getAdUrl(Context context, String adUrl) {
		// The token comes from AccessTokenKeeper's store for this context; when none is stored,
		// adUrl is returned untouched.
		AccessToken aToken = AccessTokenKeeper.getAccessToken(context);
		if(aToken != null){
			// String.replace substitutes every literal occurrence, and the order matters.
			// "a?uid=&version=&token=" with uid 42 and version 3.1 becomes
			// "a?uid=42&version=3.1&token=...". An already-filled "uid=7" would become "uid=427",
			// and any other text containing "uid=" or "token=" is rewritten too.
			adUrl = adUrl.replace("uid=", "uid=" + aToken.getUid())
					.replace("version=", "version=" + AppUtils.getVersionName(context))
					.replace("token=", "token=" +StringUtils.getMD5Token(aToken.getUid(), aToken.getToken()));
		}
		return adUrl;
	}

}
