/*
 * Wraps a list of Strategy entries, stored in strategyList but exposed through getResult and
 * setResult, and its toString renders the whole result as JSON via JsonManager.
 */
package com.valvozo.wentianji.bean.strategy;

import com.valvozo.wentianji.bean.BaseResult;
import com.valvozo.wentianji.util.json.JsonManager;

import java.util.List;

public class StrategyListResult extends BaseResult {

    private List<Strategy> strategyList;

    public List<Strategy> getResult() {
        return strategyList;
    }

    public void setResult(List<Strategy> result) {
        this.strategyList = result;
    }

    @Override
    public String toString() {
        return JsonManager.getInstance().serialize(this);
    }

}
