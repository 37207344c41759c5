/*
 * Holds the server and payment base URLs, each overridable by a JVM system property.
 */
package com.tx.saleapp.api;

public class ApiConstant {
    public static final String BASE_SERVER_URL = System.getProperty("saleapp.server", "https://server.example");
    public static final String PAY_URL = System.getProperty("saleapp.pay", "https://api.mch.weixin.qq.com/pay/unifiedorder");
}
