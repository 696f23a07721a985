/*
 * Sends a Volley string request whose body uses one of three encodings: URL-encoded fields,
 * multipart form data with files, or a JSON object or array. The response comes back decoded as
 * text. Callers use Builder, which collects the settings, picks the constructor that matches the
 * body kind, and enqueues the request. Volley then calls getHeaders, getBodyContentType and
 * getBody, and the last two switch on the type the constructor set.
 */
package com.valtalor.arca.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkRequest extends StringRequest {

    /**
     * Body encodings; the constructor used fixes which one a request has.
     */
    public static final int REQUEST_URL_ENCODED = 0;
    public static final int REQUEST_FORM_DATA = 1;
    public static final int REQUEST_JSON = 2;

    private Map<String, String> mParams;
    private Map<String, String> mHeaders;
    private JSONObject mJsonBody;
    private JSONArray mJsonArrayBody;

    private RequestBody mMultipartBody;
    private List<FilePart> mFiles;

    private int mRequestType;

    /**
     * Static, so one slot is shared by all instances and overwritten by each parsed response,
     * whichever request it belongs to.
     */
    private static NetworkResponse sResponse;

    public NetworkRequest(int method, String url, Map<String, String> headers, Map<String, String> params, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(method, url, listener, errorListener);
        mHeaders = headers;
        mParams = params;
        mRequestType = REQUEST_URL_ENCODED;
        // 15-second timeout with zero retries, so a slow server fails the request instead of it
        // being resent.
        this.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public NetworkRequest(int method, String url, Map<String, String> headers, Map<String, String> params, List<FilePart> files, Response.Listener<String> listener, Response.ErrorListener errorListener){
        super(method, url, listener, errorListener);
        mHeaders = headers;
        mParams = params;
        mRequestType = REQUEST_FORM_DATA;
        mFiles = files;
        // The multipart body must exist before Volley asks for the content type or the body.
        // Building it here, after mParams and mFiles are set, gives both the same boundary.
        buildEntity();
        // Uploads get a longer 60-second timeout, again with no retries.
        this.setRetryPolicy(new DefaultRetryPolicy(60000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public NetworkRequest(int method, String url, Map<String, String> headers, JSONObject jsonBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mHeaders = headers;
        mJsonBody = jsonBody;
        mRequestType = REQUEST_JSON;
        this.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    public NetworkRequest(int method, String url, Map<String, String> headers, JSONArray jsonBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
        mHeaders = headers;
        mJsonArrayBody = jsonBody;
        mRequestType = REQUEST_JSON;
        this.setRetryPolicy(new DefaultRetryPolicy(15000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
    }

    private void buildEntity() {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (mParams != null) {
            for (Map.Entry<String, String> entry : mParams.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
        }

        if (mFiles != null) {
            for (FilePart part : mFiles) {
                // Each file is added with no media type; its contents go under the given form
                // field name and file name.
                builder.addFormDataPart(part.name, part.filename, RequestBody.create(null, part.file));
            }
        }

        mMultipartBody = builder.build();
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders;
    }

    @Override
    public String getBodyContentType() {
        // JSON requests use the params encoding as charset; multipart ones name their boundary.
        if (mRequestType == REQUEST_FORM_DATA) {
            return mMultipartBody.contentType().toString();
        }
        return mRequestType == REQUEST_JSON ? "application/json; charset=" + getParamsEncoding() : super.getBodyContentType();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        switch (mRequestType) {
            case REQUEST_URL_ENCODED:
                return buildUrlEncodedBody();

            case REQUEST_FORM_DATA:
                return buildFormDataBody();

            case REQUEST_JSON:
                return buildJsonBody();

            default:
                return null;
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // Stored before decoding, so getLastRequestResponse sees this response even if
            // decoding then fails.
            sResponse = response;
            // Uses the charset named in the Content-Type header, falling back to UTF-8 when none
            // is given.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(jsonString, HttpHeaderParser.parseCacheHeaders(response));
        } catch (Exception e) {
            e.printStackTrace();
            return Response.error(new ParseError(e));
        }
    }

    private byte[] buildUrlEncodedBody() {
        byte[] data = new byte[0];

        if (mParams != null) {
            try {
                StringBuilder body = new StringBuilder();

                for (Map.Entry<String, String> entry : mParams.entrySet()) {
                    // Keys go in unencoded and every pair ends with '&', so {a: "x y"} becomes
                    // "a=x+y&" with the trailing separator kept.
                    body.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
                }

                // Any failure, such as a null value reaching URLEncoder, leaves data as the empty
                // array, because data is assigned only after the whole string is built.
                data = body.toString().getBytes("UTF-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return data;
    }

    private byte[] buildFormDataBody() {
        byte[] data = new byte[0];

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                // Okio adapts the ByteArrayOutputStream so the OkHttp body can write into it;
                // closing the sink flushes its buffer into bos.
                BufferedSink sink = Okio.buffer(Okio.sink(bos));
                mMultipartBody.writeTo(sink);
                sink.close();
            } catch (IOException e) {
                VolleyLog.e("IOException writing to ByteArrayOutputStream");
            }

            data = bos.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    private byte[] buildJsonBody() {
        try {
            // A JSON object body wins over an array; with neither set, the body is empty rather
            // than null.
            if (mJsonBody != null) {
                return mJsonBody.toString().getBytes("UTF-8");
            } else if (mJsonArrayBody != null) {
                return mJsonArrayBody.toString().getBytes("UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Gives the response most recently parsed by any request, or null before the first one.
     */
    public static NetworkResponse getLastRequestResponse() {
        return sResponse;
    }

    /**
     * Collects request settings through chained setters. build chooses the body kind and enqueues
     * the request but returns nothing, so results arrive only through the listeners or the future.
     */
    public static class Builder {
        private Context mContext;

        private int mMethod = Request.Method.GET;
        private String mUrl = "";
        private Map<String, String> mParams;
        private Map<String, String> mHeaders;
        private JSONObject mJsonBody;
        private JSONArray mJsonArrayBody;

        private boolean mIsMultipart = false;
        private List<FilePart> mFiles;

        private Response.Listener<String> mListener;
        private Response.ErrorListener mErrorListener;
        private RequestFuture<String> mFuture;

        /**
         * Headers start as an empty map, so addHeader can put into it directly and a built request
         * never hands Volley null headers.
         */
        public Builder(Context context) {
            mContext = context;
            mHeaders = new HashMap<>();
        }

        public Builder setMethod(int method) {
            mMethod = method;
            return this;
        }

        public Builder setUrl(String url) {
            mUrl = url;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            mParams = params;
            return this;
        }

        public Builder addParam(String key, Object value) {
            // A null value becomes a null String, which the String overload then drops.
            return addParam(key, value != null ? String.valueOf(value) : null);
        }

        public Builder addParam(String key, String value) {
            if (mParams == null) {
                mParams = new HashMap<>();
            }

            // Entries with a null key or value are skipped silently, but the map is still created.
            if (key != null && value != null) {
                mParams.put(key, value);
            }

            return this;
        }

        /**
         @param params mínimo de una fila, la segunda dimensión tiene que tener dos elementos: el key y el value
         */
        public Builder addParams(String[][] params) {
            // Every row must hold at least two elements, or indexing throws
            // ArrayIndexOutOfBoundsException.
            if(params != null) {
                if (params.length > 0)
                    for (int i = 0; i < params.length; i++)
                        addParam(params[i][0], params[i][1]);
            }

            return this;
        }

        public Builder addHeader(String key, Object value) {
            // Unlike addParam, a null value is not dropped: String.valueOf turns it into the text
            // "null".
            return addHeader(key, String.valueOf(value));
        }

        public Builder addHeader(String key, String value) {
            mHeaders.put(key, value);
            return this;
        }

        public Builder setJsonBody(JSONObject jsonBody) {
            mJsonBody = jsonBody;
            return this;
        }

        public Builder setJsonArrayBody(JSONArray jsonBody) {
            mJsonArrayBody = jsonBody;
            return this;
        }

        public Builder setIsMultipart(boolean isMultipart) {
            mIsMultipart = isMultipart;
            return this;
        }

        public Builder addFile(String name, String fileName, File path) {
            if (mFiles == null) {
                mFiles = new ArrayList<>();
            }

            mFiles.add(new FilePart(name, fileName, path));
            return this;
        }

        public Builder setListener(Response.Listener<String> listener){
            mListener = listener;
            return this;
        }

        public Builder setErrorListener(Response.ErrorListener errorListener){
            mErrorListener = errorListener;
            return this;
        }

        /**
         * When a future is set, it replaces both listeners, because RequestFuture implements both
         * listener interfaces; the caller then waits on the future for the result.
         */
        public Builder setSynchronous(RequestFuture<String> future) {
            mFuture = future;
            return this;
        }

        public void build(){
            // For GET the params move into the query string. With url "/p" and {a: "1"}, the loop
            // builds "a=1&", the last character is cut, and the URL becomes "/p?a=1". The params
            // are still passed to the request afterwards.
            if (mMethod == Request.Method.GET) {
                if (mParams != null && mParams.size() > 0) {
                    StringBuilder enc = new StringBuilder();

                    for (Map.Entry<String, String> entry : mParams.entrySet()) {
                        enc.append(entry.getKey() + "=" + URLEncoder.encode(entry.getValue()) + "&");
                    }

                    mUrl = mUrl + "?" + enc.toString().substring(0, enc.length() - 1);
                }
            }
            
            NetworkRequest request;

            // Body kind precedence is JSON object, then JSON array, then multipart (when the flag
            // is set or any file was added), and otherwise URL-encoded params.
            if (mJsonBody != null) {
                request = new NetworkRequest(mMethod, mUrl, mHeaders, mJsonBody, mFuture == null ? mListener : mFuture, mFuture == null ? mErrorListener : mFuture);

            } else if (mJsonArrayBody != null) {
                request = new NetworkRequest(mMethod, mUrl, mHeaders, mJsonArrayBody, mFuture == null ? mListener : mFuture, mFuture == null ? mErrorListener : mFuture);

            } else if (mIsMultipart || mFiles != null) {
                request = new NetworkRequest(mMethod, mUrl, mHeaders, mParams, mFiles, mFuture == null ? mListener : mFuture, mFuture == null ? mErrorListener : mFuture);

            } else {
                request = new NetworkRequest(mMethod, mUrl, mHeaders, mParams, mFuture == null ? mListener : mFuture, mFuture == null ? mErrorListener : mFuture);
            }

            NetworkQueue.getInstance(mContext).addToRequestQueue(request);
        }
    }

    /**
     * One file upload: the form field name, the file name sent in the part, and the file whose
     * contents are sent.
     */
    public static class FilePart {

        public String name;
        public String filename;
        public File file;

        public FilePart(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }

    /**
     * Routes Volley errors to a success listener by calling it with null, so the caller sees a
     * failure as a null response on the same path as success.
     */
    public static class DefaultErrorListener implements Response.ErrorListener {

        private Response.Listener mListener;

        public DefaultErrorListener(Response.Listener listener) {
            mListener = listener;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            error.printStackTrace();
            try {
                // A listener that cannot accept null may throw here; the exception is printed and
                // swallowed instead of reaching Volley.
                mListener.onResponse(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
