/*
 * Holds a list of content items with the time they were fetched and judges their freshness from
 * that time. The public constructor fixes expireTime fifteen minutes after lastUpdated, and
 * isFresh compares the current clock with it on every call, so an instance goes stale on its own.
 */
package com.lee.news.model;

import android.text.format.DateUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ContentSourceData implements Serializable
{
    private static final long serialVersionUID = -7898691666969434425L;

    private static final Integer minutesToExpiration = 15;

    private Date lastUpdated;
    private List<? extends BaseContent> content;
    private Date expireTime;

    /**
     * Leaves every field null, so isFresh on such an instance throws NullPointerException.
     */
    protected ContentSourceData()
    {

    }

    public ContentSourceData(Date lastUpdated, List<? extends BaseContent> content)
    {
        this.lastUpdated = lastUpdated;
        this.content = content;
        // The expiry is fixed when the object is made. Example: lastUpdated at 12:00:00 expires at
        // 12:15:00 (15 * 60 * 1000 = 900000 ms). A null lastUpdated throws.
        expireTime = new Date(lastUpdated.getTime() + minutesToExpiration * DateUtils.MINUTE_IN_MILLIS);
    }

    public Date getLastUpdated()
    {
        return lastUpdated;
    }

    public List<? extends BaseContent>getContent()
    {
        return content;
    }

    public Boolean isFresh()
    {
        // Strictly before: at the exact expiry instant the data counts as stale.
        return Calendar.getInstance().getTime().before(expireTime);
    }
}
