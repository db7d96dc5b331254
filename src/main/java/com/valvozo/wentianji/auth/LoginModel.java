/*
 * Runs one login request as a BaseTask. login stores the caller's map and starts the task. getData
 * adds device and client fields, posts to the login URL and parses a LoginResult.
 * handleDataInUIThread then reports back. On a successful status, getData saves an AccessToken and
 * installs a URLManager built from the returned uid, token and tjId, so later requests carry the
 * new credentials.
 */
package com.valvozo.wentianji.auth;

import android.content.Context;
import android.widget.Toast;

import com.valvozo.wentianji.bean.AccessToken;
import com.valvozo.wentianji.http.HTTPUtils;
import com.valvozo.wentianji.http.URLManager;
import com.valvozo.wentianji.sharedpreferences.AccessTokenKeeper;
import com.valvozo.wentianji.task.BaseTask;
import com.valvozo.wentianji.utils.FastJsonTools;
import com.valvozo.wentianji.utils.Logger;
import com.valvozo.wentianji.utils.PhoneStatus;

import java.util.Map;

public class LoginModel extends BaseTask {
	private final String TAG = "LoginModel";
	private Context context;
	private Map<String, String> params;
	private LoginResult result;
	
	public LoginModel(Context context){
		this.context=context;
	}
	public void login(Map<String, String> params) {
		// params must be set before execute, since getData adds to and posts this same map.
		this.params = params;
		execute();
	}
	private void sendSucceedResult() {
		if (context instanceof LoginActivity) {
			((LoginActivity) context).setSucceedResult();
		}
	}
	

	@Override
	public void getData() {
		PhoneStatus phoneStatus = new PhoneStatus(context);
		params.put("loginType","tianji");
		params.put("imei","");
		params.put("source","2");
		params.put("version", phoneStatus.getVersion());
		params.put("ip", phoneStatus.getIp());
		params.put("cmodel", phoneStatus.getManufacturerAndModel());
		params.put("devicetoken", "");// 未实现
		params.put("clientfrom", "天机新闻");
		
		String url = URLManager.loginURL();
		String resultStr=HTTPUtils.post(url, params);
		// A null response or a failed parse leaves getDataSucceed unset, so the UI step shows
		// nothing.
		if (resultStr == null) {
			Logger.e(TAG, "！！！，服务器返回空！");
		} else {
			result = FastJsonTools.getResult(resultStr, LoginResult.class);
			if (result == null) {
				Logger.e(TAG, "！！！，JSON解析异常！");
				return;
			}
			// A "false" status still counts as fetched so the UI step can show the server's
			// message; no token is saved in this case.
			if (result.getStatus().equals("false")) {
				getDataSucceed=true;
				return;
			}
			// 登录成功保存获取数据并缓存
			AccessToken aToken = new AccessToken();
			// The login name is taken from the request map, while the nickname comes from the
			// response.
			aToken.setLoginname(params.get("loginname"));
			aToken.setNickname(result.getUserName());
			aToken.setRegistered(true);
			aToken.setTjId(result.getTjId());
			aToken.setToken(result.getToken());
			aToken.setUid(result.getUid());
			AccessTokenKeeper.writeAccessToken(context, aToken);

			// 设置URL数据
			URLManager urlManager = new URLManager(aToken.getUid(),
					aToken.getToken(), aToken.getTjId());
			URLManager.setInstance(urlManager);
			getDataSucceed=true;
		}
	}

	@Override
	public void handleDataInUIThread() {
		if(getDataSucceed){
			// Status "true" closes the login screen through sendSucceedResult; any other status
			// shows the server message.
			if(result.getStatus().equals("true")){
				sendSucceedResult();;
			}else{
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();			
			}
		}
	}

}
