/*
 * Stand-in for the Fast Android Networking library: one request, sent with OkHttp off the main
 * thread. Every HTTP response, whatever its status, goes to onResponse with its body unread; a
 * request that gets no response goes to onError. Callbacks run on the main looper.
 */
package com.androidnetworking;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.OkHttpResponseListener;

import org.json.JSONObject;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ANRequest {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private final Request mRequest;

    private ANRequest(Request request) {
        mRequest = request;
    }

    public void getAsOkHttpResponse(final OkHttpResponseListener listener) {
        final Handler main = new Handler(Looper.getMainLooper());
        CLIENT.newCall(mRequest).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new ANError(e));
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(response);
                    }
                });
            }
        });
    }

    public static class Builder {
        private final String mMethod;
        private final Request.Builder mRequest;
        private FormBody.Builder mForm;
        private RequestBody mBody;

        Builder(String method, String url) {
            mMethod = method;
            mRequest = new Request.Builder().url(url);
        }

        public Builder addHeaders(String name, String value) {
            mRequest.addHeader(name, value);
            return this;
        }

        public Builder addBodyParameter(String name, String value) {
            if (mForm == null) {
                mForm = new FormBody.Builder();
            }
            mForm.add(name, value);
            return this;
        }

        public Builder addJSONObjectBody(JSONObject body) {
            mBody = RequestBody.create(JSON, body.toString());
            return this;
        }

        /**
         * The priority is ignored in this stub, while the Fast Android Networking library records
         * it for ordering requests on its executor.
         */
        public Builder setPriority(Priority priority) {
            return this;
        }

        public Builder doNotCacheResponse() {
            mRequest.cacheControl(okhttp3.CacheControl.FORCE_NETWORK);
            return this;
        }

        public Builder setTag(Object tag) {
            mRequest.tag(tag);
            return this;
        }

        public ANRequest build() {
            RequestBody body = mBody != null ? mBody : mForm != null ? mForm.build() : null;
            if (body == null && !mMethod.equals("GET") && !mMethod.equals("DELETE")) {
                body = RequestBody.create(null, new byte[0]);
            }
            return new ANRequest(mRequest.method(mMethod, body).build());
        }
    }
}
