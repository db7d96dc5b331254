/*
 * A BaseResult carrying one NewsExtInfo object as its result payload, through a plain getter and
 * setter.
 */
package com.valvozo.wentianji.bean.news;

import com.valvozo.wentianji.bean.BaseResult;

public class NewsExtInfoResult extends BaseResult {

    private NewsExtInfo result;

    public NewsExtInfo getResult() {
        return result;
    }

    public void setResult(NewsExtInfo result) {
        this.result = result;
    }

}
