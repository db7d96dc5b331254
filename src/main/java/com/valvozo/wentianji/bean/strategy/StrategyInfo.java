/*
 * Answers whether a strategy already exists: result holds a flag string and the existing
 * strategy's record, whose type is the same StrategyResult that AddStrategyResult uses.
 */
package com.valvozo.wentianji.bean.strategy;

import com.valvozo.wentianji.bean.BaseResult;

/**
 * 查询策略信息的服务器返回对象: strategyExist 为 "true" 时 infor 中有已存在策略的 id。
 */
public class StrategyInfo extends BaseResult {

    private InfoResult result;

    public InfoResult getResult() {
        return result;
    }

    public void setResult(InfoResult result) {
        this.result = result;
    }

    public static class InfoResult {

        /**
         * Compared as text, so "true" must match exactly; "TRUE" or null does not equal it under
         * String.equals.
         */
        private String strategyExist;
        private AddStrategyResult.StrategyResult infor;

        public String getStrategyExist() {
            return strategyExist;
        }

        public void setStrategyExist(String strategyExist) {
            this.strategyExist = strategyExist;
        }

        public AddStrategyResult.StrategyResult getInfor() {
            return infor;
        }

        public void setInfor(AddStrategyResult.StrategyResult infor) {
            this.infor = infor;
        }
    }
}
