package com.melvibex.melvibex.analytics;

/*
 * Base link for shareable link creation
 * */
public class SharableLinkConfig {
    /**
     * Public and non-final, so any code can reassign it at runtime; every reader sees the latest
     * value.
     */
    public static String sharableLinkUrl = "https://api.example/getDeviceSharableLink";
}
