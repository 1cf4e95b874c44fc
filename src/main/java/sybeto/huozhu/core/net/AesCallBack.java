package sybeto.huozhu.core.net;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import sybeto.huozhu.core.BaseActivity;

/**
 * Callback for the API server. Its answer is a JSON envelope {code, message, data}, AES encrypted
 * (ECB, PKCS5 padding) and Base64 encoded. data becomes the type argument of the subclass, for
 * example MeModel for {@code new AesCallBack<MeModel>(context) {...}}. A failing code or a broken
 * answer goes to onError, which shows its message. With showProgress, the activity's progress
 * dialog shows while the request runs.
 */
public abstract class AesCallBack<T> implements Callback<T> {
    public static final String KEY = "sybetoHuozhuKey1";
    public static final int SUCCESS = 200;

    private final Context context;
    private final boolean showProgress;

    public AesCallBack(Context context) {
        this(context, true);
    }

    public AesCallBack(Context context, boolean showProgress) {
        this.context = context;
        this.showProgress = showProgress && context instanceof BaseActivity;
    }

    public static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
        return cipher;
    }

    @Override
    public void onStart() {
        if (showProgress) {
            ((BaseActivity) context).onProgressStart();
        }
    }

    @Override
    public T convertResponse(okhttp3.Response response) throws Throwable {
        byte[] body = Base64.decode(response.body().string(), Base64.DEFAULT);
        String json = new String(cipher(Cipher.DECRYPT_MODE).doFinal(body), StandardCharsets.UTF_8);
        JsonObject envelope = JsonParser.parseString(json).getAsJsonObject();
        if (envelope.get("code").getAsInt() != SUCCESS) {
            throw new IOException(envelope.get("message").getAsString());
        }
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        return new Gson().fromJson(envelope.get("data"), type);
    }

    @Override
    public void onSuccess(Response<T> response) {
    }

    @Override
    public void onError(Response<T> response) {
        Toast.makeText(context, String.valueOf(response.getException().getMessage()), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onFinish() {
        if (showProgress) {
            ((BaseActivity) context).onProgressEnd();
        }
    }
}
