package com.pingan.bank.kyb_sdk.bean;

/**
 * Stand-in for the bank SDK's status event: data is a JSON object.
 */
public class KybStatusInfo {
    private final String data;

    public KybStatusInfo(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
