/*
 * Sends one blocking HTTP GET or POST through the Apache client and returns the reply body as a
 * UTF-8 string. Every get and post overload ends in processRequest, which builds a fresh
 * DefaultHttpClient per call, so no client or connection state is shared between requests. Two
 * interceptors ask the server for gzip and, when a reply is gzip-encoded, swap in
 * GzipDecompressingEntity before the handler reads the whole body into memory. Parameters become a
 * query string for GET or a UTF-8 form body for POST, and failures surface as
 * HttpClientHelperException.
 */
package com.lee.news.io;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class HttpClientHelper {
    /**
     * processRequest compares against these with equals, which is case-sensitive, so "GET" matches
     * neither branch.
     */
    public static final String HTTP_METHOD_GET = "get";
    public static final String HTTP_METHOD_POST = "post";

    /**
     * Process a HTTP GET request, and return the response as a UTF-8 string
     */
    public String get(String url) throws HttpClientHelperException
    {
        // With null params the query-string branch is skipped and the URL is requested unchanged.
        return get(url, null);
    }

    /**
     * Process a HTTP GET request, and return the response as a UTF-8 string
     */
    public String get(String url, Map<String, String> params) throws HttpClientHelperException
    {
        return processRequest(HTTP_METHOD_GET, url, params);
    }

    /**
     * Process a HTTP POST request, and return the response as a UTF-8 string
     */
    public String post(String url) throws HttpClientHelperException
    {
        // With null params the POST is sent with no entity at all, not with an empty form.
        return post(url, null);
    }

    /**
     * Process a HTTP POST request with params, and return the response as a UTF-8 string
     */
    public String post(String url, Map<String, String> params) throws HttpClientHelperException
    {
        return processRequest(HTTP_METHOD_POST, url, params);
    }

    /**
     * Builds, sends and decodes one request on the calling thread. httpMethod must equal one of
     * the two constants, since any other value leaves request null. The client is shut down before
     * returning, so each call opens and closes its own connections.
     */
    @SuppressWarnings(value = "unchecked")
    public String processRequest(String httpMethod, String url, Map<String,String> requestParams) throws HttpClientHelperException
    {
        HttpParams params = new BasicHttpParams();
        DefaultHttpClient hc = new DefaultHttpClient(params);

        // Advertises gzip on each outgoing request, but only when no Accept-Encoding header is
        // already present.
        hc.addRequestInterceptor(new HttpRequestInterceptor() {
            public void process(
                    final HttpRequest request,
                    final HttpContext context)
            {   if (!request.containsHeader("Accept-Encoding")) {
                request.addHeader("Accept-Encoding", "gzip");
            }
            }
        });

        // When Content-Encoding lists gzip, the entity is replaced by a decompressing wrapper so
        // the handler below reads plain bytes, and other encodings pass through untouched.
        hc.addResponseInterceptor(new HttpResponseInterceptor() {
            public void process(
                    final HttpResponse response,
                    final HttpContext context) {
                // A response with no entity, such as a no-content answer, has nothing to decode.
                HttpEntity entity = response.getEntity();
                Header ceheader = entity == null ? null : entity.getContentEncoding();
                if (ceheader != null) {
                    HeaderElement[] codecs = ceheader.getElements();
                    for (int i = 0; i < codecs.length; i++) {
                        // Matching ignores case and stops at the first gzip element, so both
                        // "GZIP" and "deflate, gzip" trigger wrapping.
                        if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                            response.setEntity(
                                    new GzipDecompressingEntity(response.getEntity()));
                            return;
                        }
                    }
                }
            }

        });

        HttpUriRequest request = null;
        if (HTTP_METHOD_GET.equals(httpMethod))
        {
            // An empty map behaves like null.
            if (requestParams != null && requestParams.size() > 0)
            {
                StringBuffer fullUrl = new StringBuffer(url);
                fullUrl.append('?');
                boolean first = true;
                // Pair order follows the map's key order. Example: base URL u with q="a b" then
                // page="2" gives u?q=a+b&page=2.
                for (String paramName : requestParams.keySet())
                {
                    String paramValue = requestParams.get(paramName);
                    // Pairs with an empty name or value are dropped, and if all are dropped the
                    // URL keeps a trailing '?'. A null value throws NullPointerException here.
                    if (paramName.length() == 0 || paramValue.length() == 0) {
                        continue;
                    }
                    // The first flag puts '&' only between kept pairs, never before the first one.
                    if (first)
                    {
                        first = false;
                    }
                    else
                    {
                        fullUrl.append("&");
                    }
                    // The one-argument URLEncoder.encode uses the platform default charset and
                    // turns spaces into '+'.
                    fullUrl.append(URLEncoder.encode(paramName));
                    fullUrl.append('=');
                    fullUrl.append(URLEncoder.encode(paramValue));
                }
                url = fullUrl.toString();
            }

            request = new HttpGet(url);
            Log.i("android-news", "Getting content from " + url);
        }
        else if (HTTP_METHOD_POST.equals(httpMethod))
        {
            request = new HttpPost(url);
            // logParams builds name=value text only for the log line below and is never sent.
            StringBuffer logParams = new StringBuffer();
            if (requestParams != null && requestParams.size() > 0)
            {
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                boolean first = true;
                for (String paramName : requestParams.keySet())
                {
                    String paramValue = requestParams.get(paramName);
                    // Same skip rule as GET: a pair with an empty name or value is neither sent
                    // nor logged.
                    if (paramName.length() > 0 && paramValue.length() > 0)
                    {
                        nameValuePairs.add(new BasicNameValuePair(paramName, paramValue));

                        if (first)
                        {
                            first = false;
                        }
                        else
                        {
                            logParams.append(", ");
                        }
                        logParams.append(paramName).append('=').append(paramValue);
                    }
                }

                UrlEncodedFormEntity entity;
                try {
                    // The form is encoded as UTF-8, so any character reaches the server intact.
                    entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new HttpClientHelperException("Exception using UrlEncodedFormEntity", e);

                }

                ((HttpPost)request).setEntity(entity);
            }

            // Logged even without params, in which case the params part is empty.
            StringBuffer sb = new StringBuffer();
            sb.append("Getting content from ").append(url).append(" Post params: ").append(logParams);
            Log.i("android-news", sb.toString());
        }

        // Reads the whole body into memory; a response without an entity yields no bytes.
        ResponseHandler<byte[]> responseHandler = new ResponseHandler<byte[]>() {
            // Status codes are not checked, so the body of an error reply is returned like a
            // normal one.
            public byte[] handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
                HttpEntity entity = response.getEntity();
                return (entity == null ? new byte[0] : EntityUtils.toByteArray(entity));
            }
        };

        byte[] responseBodyBytes;
        try {
            // execute passes the response to the handler, which reads the body fully into bytes
            // before shutdown runs.
            responseBodyBytes = hc.execute(request, responseHandler);
        } catch (Exception e) {
            // The catch takes any exception, including IOException from the handler, and wraps it
            // with the URL.
            throw new HttpClientHelperException("Exception executing request on " + url, e);
        } finally {
            // Runs on success and failure alike; afterwards hc cannot be used again.
            hc.getConnectionManager().shutdown();
        }

        String responseBody;
        try {
            // The body is decoded as UTF-8 whatever charset the server declares.
            responseBody = new String(responseBodyBytes, "utf-8");
        } catch (UnsupportedEncodingException e) {
            throw new HttpClientHelperException("Exception decoding response UTF-8 characters on " + url, e);
        }

        // An empty body is only logged as a warning and still returned as an empty string, not
        // treated as an error.
        if (responseBody.isEmpty()) {
            Log.w("android-news", "HTTPClient got empty response");
        }

        return responseBody;
    }

    /**
     * Wraps a gzip-compressed entity so reading it yields decompressed bytes, while other entity
     * methods are passed through to the wrapped entity.
     */
    private static class GzipDecompressingEntity extends HttpEntityWrapper
    {
        public GzipDecompressingEntity(HttpEntity entity)
        {
            super(entity);
        }

        @Override
        public InputStream getContent() throws IOException, IllegalStateException
        {
            // GZIPInputStream reads the gzip header when constructed, so a body that is not really
            // gzip fails here with an IOException.
            InputStream wrappedin = wrappedEntity.getContent();
            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength()
        {
            // -1 marks the length as unknown, because the wrapped length counts compressed bytes
            // and would not match the decompressed stream.
            return -1;
        }
    }


}
