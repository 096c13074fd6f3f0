package com.normebex.mytime.sdk.utils;

public class RestUtils {
}
