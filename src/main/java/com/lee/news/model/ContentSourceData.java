package com.lee.news.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A content list paired with its fetch time; it counts as fresh for 15 minutes after lastUpdated.
 */
public class ContentSourceData implements Serializable
{
    private static final long serialVersionUID = -7898691666969434425L;

    private static final Integer minutesToExpiration = 15;

    private Date lastUpdated;
    private List<? extends BaseContent> content;
    private Date expireTime;

    /**
     * Leaves every field null, so isFresh() throws on an object built this way.
     */
    protected ContentSourceData()
    {

    }

    public ContentSourceData(Date lu, List<? extends BaseContent> c)
    {
        lastUpdated = lu;
        content = c;
        // The expiry is fixed when the object is made. Example: lu at 12:00:00 expires at 12:15:00
        // (15 * 60 * 1000 = 900000 ms). A null lu throws.
        expireTime = new Date(lu.getTime() + minutesToExpiration * 60 * 1000);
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
        // Freshness ends exactly at expireTime, because before() is strict.
        return Calendar.getInstance().getTime().before(expireTime);
    }
}
