package com.valmevo.utils;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The app's one OkHttp client, for requests whose body is raw JSON.
 */
public class OkhttpUtil {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static OkhttpUtil mInstance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkhttpUtil getInstance() {
        if (mInstance == null) {
            mInstance = new OkhttpUtil();
        }
        return mInstance;
    }

    /** A call, not yet sent, that POSTs json to url. */
    public Call RawRequest(String url, String json) {
        return client.newCall(new Request.Builder().url(url).post(RequestBody.create(json, JSON)).build());
    }
}
