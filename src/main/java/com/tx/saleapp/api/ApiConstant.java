package com.tx.saleapp.api;

public class ApiConstant {
    public static final String BASE_SERVER_URL = "https://server.example";
}
