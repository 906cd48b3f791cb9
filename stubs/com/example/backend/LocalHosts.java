// Stand-in helper for the SDK's backend hosts: gives the OkHttpClient that sends the SDK's
// https://api.example/ and https://api.sdk-host.example/ requests to the local StubBackendServer
// (AndroidNetworking.initialize(context, LocalHosts.client(port))). The URLs in the SDK stay as
// they are.
package com.example.backend;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class LocalHosts {

    private static final String[] HOSTS = {"https://api.example/", "https://api.sdk-host.example/"};

    public static OkHttpClient client(final int port) {
        return new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        String url = request.url().toString();
                        for (String host : HOSTS) {
                            if (url.startsWith(host)) {
                                HttpUrl local = HttpUrl.get("http://127.0.0.1:" + port + "/" + url.substring(host.length()));
                                request = request.newBuilder().url(local).build();
                                break;
                            }
                        }
                        return chain.proceed(request);
                    }
                })
                .build();
    }
}
