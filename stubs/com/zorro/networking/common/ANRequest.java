// Stand-in replacement (own code, over OkHttp 3.14 and Gson) for com.zorro.networking.common.ANRequest
// of the networking library that the SDK imports.
package com.zorro.networking.common;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zorro.networking.AndroidNetworking;
import com.zorro.networking.error.ANError;
import com.zorro.networking.interfaces.OkHttpResponseAndParsedRequestListener;
import com.zorro.networking.interfaces.ParsedRequestListener;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * One HTTP request. It runs on OkHttp's threads; the body is parsed there with Gson and the
 * listener is called on the main looper.
 */
public class ANRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private final OkHttpClient client;
    private final Request request;

    private ANRequest(OkHttpClient client, Request request) {
        this.client = client;
        this.request = request;
    }

    public <T> void getAsObject(final Class<T> objectClass, final ParsedRequestListener<T> listener) {
        execute(objectClass, new ResultListener<T>() {
            @Override
            public void onResponse(Response okHttpResponse, T response) {
                listener.onResponse(response);
            }

            @Override
            public void onError(ANError anError) {
                listener.onError(anError);
            }
        });
    }

    public <T> void getAsOkHttpResponseAndObject(final Class<T> objectClass, final OkHttpResponseAndParsedRequestListener<T> listener) {
        execute(objectClass, new ResultListener<T>() {
            @Override
            public void onResponse(Response okHttpResponse, T response) {
                listener.onResponse(okHttpResponse, response);
            }

            @Override
            public void onError(ANError anError) {
                listener.onError(anError);
            }
        });
    }

    private interface ResultListener<T> {
        void onResponse(Response okHttpResponse, T response);

        void onError(ANError anError);
    }

    private <T> void execute(final Class<T> objectClass, final ResultListener<T> listener) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(listener, new ANError(null, e.getMessage(), e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try (ResponseBody responseBody = response.body()) {
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverError(listener, new ANError(null, e.getMessage(), e));
                    return;
                }
                if (!response.isSuccessful()) {
                    deliverError(listener, new ANError(body, "HTTP " + response.code(), null));
                    return;
                }
                final T result;
                try {
                    result = GSON.fromJson(body, objectClass);
                } catch (RuntimeException e) {
                    deliverError(listener, new ANError(null, e.getMessage(), e));
                    return;
                }
                // An empty body parses to null, which is no answer either.
                if (result == null) {
                    deliverError(listener, new ANError(null, "empty body", null));
                    return;
                }
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response, result);
                    }
                });
            }
        });
    }

    private static <T> void deliverError(final ResultListener<T> listener, final ANError error) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    private static void runOnMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Builds a POST request; the client, with its timeouts, is taken when build() is called.
     */
    public static class PostRequestBuilder {

        private final String url;
        private final Headers.Builder headers = new Headers.Builder();
        private JSONObject jsonBody;

        public PostRequestBuilder(String url) {
            this.url = url;
        }

        public PostRequestBuilder addJSONObjectBody(JSONObject jsonObject) {
            this.jsonBody = jsonObject;
            return this;
        }

        public PostRequestBuilder addHeaders(String key, String value) {
            headers.add(key, value);
            return this;
        }

        public ANRequest build() {
            String json = jsonBody == null ? "{}" : jsonBody.toString();
            Request request = new Request.Builder()
                    .url(url)
                    .headers(headers.build())
                    .post(RequestBody.create(JSON, json))
                    .build();
            return new ANRequest(AndroidNetworking.getClient(), request);
        }
    }
}
