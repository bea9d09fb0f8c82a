// Stand-in for xUtils 2's com.lidroid.xutils.http.RequestParams: the query-string parameters,
// form body parameters (sent in the given charset, UTF-8 by default) or multipart body of a request.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.multipart.MultipartEntity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {
    private String charset = "UTF-8";
    private final List<String[]> queryParams = new ArrayList<String[]>();
    private final List<String[]> bodyParams = new ArrayList<String[]>();
    private MultipartEntity bodyEntity;

    public RequestParams() {
    }

    public RequestParams(String charset) {
        if (charset != null) {
            this.charset = charset;
        }
    }

    public String getCharset() {
        return charset;
    }

    public void addQueryStringParameter(String name, String value) {
        queryParams.add(new String[]{name, value});
    }

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    public void setBodyEntity(MultipartEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public MultipartEntity getBodyEntity() {
        return bodyEntity;
    }

    /** The query parameters, URL-encoded, joined with '&' (empty when there are none). */
    public String getQueryString() {
        return encode(queryParams, charset);
    }

    /** The body parameters as an application/x-www-form-urlencoded string. */
    public String getBodyString() {
        return encode(bodyParams, charset);
    }

    private static String encode(List<String[]> params, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (String[] p : params) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(p[0], charset)).append('=');
                // A null value still leaves the '=' (name=). HttpClient's URLEncodedUtils, which
                // xUtils uses to encode parameters, writes only the name in that case.
                if (p[1] != null) {
                    sb.append(URLEncoder.encode(p[1], charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
        return sb.toString();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (String[] p : queryParams) {
            sb.append(sb.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
        }
        for (String[] p : bodyParams) {
            sb.append(sb.length() > 0 ? "&" : "").append(p[0]).append('=').append(p[1]);
        }
        return sb.toString();
    }
}
