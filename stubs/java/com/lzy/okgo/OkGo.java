/*
 * Stand-in for OkGo, which no registry serves: only the members this plugin calls. Each request is
 * handed on to OkHttp, and its callbacks run on the main thread.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import okhttp3.OkHttpClient;

public class OkGo {
    public static final OkHttpClient client = new OkHttpClient();

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }
}
