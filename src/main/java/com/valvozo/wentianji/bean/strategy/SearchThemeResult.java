/*
 * Result object with two independent lists of Theme, acs and result, each filled through its own
 * setter; either may be null if it is never set.
 */
package com.valvozo.wentianji.bean.strategy;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.bean.theme.TianJiThemeResult.ThemeResult.Theme;

import java.util.List;

public class SearchThemeResult extends BaseResult {

	private List<Theme> acs;
	
	private List<Theme> result;

	public List<Theme> getAcs() {
		return acs;
	}

	public void setAcs(List<Theme> acs) {
		this.acs = acs;
	}
	
	public List<Theme> getResult() {
		return result;
	}

	public void setResult(List<Theme> result) {
		this.result = result;
	}
}
