/*
 * Checked wrapper for HttpClientHelper request, encoding and decoding failures.
 */
package com.lee.news.io;

public class HttpClientHelperException extends Exception
{
    public HttpClientHelperException(String message, Throwable exception)
    {
        super(message, exception);
    }
}
