/* Stand-in for OkGo's PostRequest (see OkGo): a form POST sent through OkHttp. */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Hands the form POST to OkHttp and delivers each result to the main looper. Unlike OkGo's
 * PostRequest, it has no cache modes, retries, headers or progress callbacks, and onStart is given
 * no request.
 */
public class PostRequest<T> {
    private final String url;
    private final FormBody.Builder form = new FormBody.Builder();

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest<T> params(String key, String value) {
        form.add(key, value);
        return this;
    }

    /** Converts the answer on OkHttp's thread, then calls back on the main thread. */
    public void execute(final Callback<T> callback) {
        callback.onStart();
        Request request = new Request.Builder().url(url).post(form.build()).build();
        OkGo.client.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(callback, Response.<T>error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    deliver(callback, Response.success(callback.convertResponse(raw)));
                } catch (Throwable e) {
                    deliver(callback, Response.<T>error(e));
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliver(final Callback<T> callback, final Response<T> response) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (response.getException() == null) {
                callback.onSuccess(response);
            } else {
                callback.onError(response);
            }
            callback.onFinish();
        });
    }
}
