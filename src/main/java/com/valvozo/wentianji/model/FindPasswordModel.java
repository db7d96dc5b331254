/*
 * Drives password recovery in two steps: request a verification code for a phone, then submit the
 * reset form with the token that request returned. The code callback shows the server message and,
 * on success, stores the token in vToken. findPassword then adds that token to the caller's map
 * and posts it through the inner FindPasswordTask, whose result goes to FindPasswordActivity. A
 * successful getVcode must come first, or the token sent is whatever was stored earlier (null at
 * first).
 */
package com.valvozo.wentianji.model;

import android.content.Context;
import android.widget.Toast;

import com.valvozo.wentianji.activity.FindPasswordActivity;
import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.VcodeResult;
import com.valvozo.wentianji.http.URLUtils;
import com.valvozo.wentianji.task.GetVcodeTask;
import com.valvozo.wentianji.task.HttpTask;
import com.valvozo.wentianji.utils.FastJsonUtils;

import java.util.Map;

public class FindPasswordModel {

	public static final String TAG = "FindPasswordModel";
	
	private Context context;
	private GetVcodeTask getVcodeTask;
	private FindPasswordTask findPasswordTask;
	
	/**
	 * Set only by a successful code request; each later success overwrites it.
	 */
	private String vToken;
	private Map<String, String> params;
	
	public FindPasswordModel(Context context) {
		this.context = context;
		getVcodeTask = new GetVcodeTask(context) {
			@Override
			public void handleGetVcodeResult(boolean getDataSucceed, BaseResult result) {
				// Shown on success and failure alike, so result must be non-null in both cases.
				Toast.makeText(context, result.getMessage(), Toast.LENGTH_SHORT).show();
				if (getDataSucceed) {
					vToken = ((VcodeResult)result).getVtoken();
				}
			}
		};
		findPasswordTask = new FindPasswordTask(context);
	}
	
	public void getVcode(String phone) {
        getVcodeTask.getVcode(phone);
    }
	
	public void findPassword(Map<String, String> params) {
		this.params = params;
		// Writes into the caller's own map, so the caller sees the added vToken entry.
		this.params.put("vToken", vToken);
		String url = URLUtils.findPasswordURL();
		findPasswordTask.execute(-2, this.params, url);
	}
	
	private void handleFindPasswordResult(boolean getDataSucceed, BaseResult result) {
		if (context instanceof FindPasswordActivity)
		((FindPasswordActivity)context).handleFindPasswordResult(getDataSucceed, result);
	}
	
	private class FindPasswordTask extends HttpTask {
        public FindPasswordTask(Context context) {
            super(context);
        }

        @Override
        public void handleResult(boolean getDataSucceed, BaseResult result) {
            FindPasswordModel.this.handleFindPasswordResult(getDataSucceed, result);
        }

        @Override
        public BaseResult parse(String resultStr) {
            // Parsed as a plain BaseResult, with no subtype data.
            return FastJsonUtils.getResult(resultStr, BaseResult.class);
        }
    }
}
