/*
 * Pulls the two fields out of the map the pay service returns; a null map, or a map missing either
 * key, leaves that field null.
 */
package com.braderio.m9ikandian.common.util.pay;

import java.util.Map;

/**
 * What the pay service answered: resultStatus ("9000" is paid) and result.
 */
public class PayResult {
    private String resultStatus;
    private String result;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult != null) {
            resultStatus = rawResult.get("resultStatus");
            result = rawResult.get("result");
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
