/*
 * Serializable base for cacheable content, where each subclass supplies its cache key and last
 * update time.
 */
package com.lee.news.model;

import java.io.Serializable;
import java.util.Date;

public abstract class BaseContent implements Serializable {
    private static final long serialVersionUID = -8956538546022450717L;

    public abstract String getCacheKey();
    public abstract Date getCacheLastUpdateTime();
}
