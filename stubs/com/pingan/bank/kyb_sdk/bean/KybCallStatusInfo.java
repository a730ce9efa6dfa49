package com.pingan.bank.kyb_sdk.bean;

/**
 * Stand-in for the bank SDK's answer from its H5 page: jsonData is a JSON object.
 */
public class KybCallStatusInfo {
    private final String jsonData;

    public KybCallStatusInfo(String jsonData) {
        this.jsonData = jsonData;
    }

    public String getJsonData() {
        return jsonData;
    }
}
