package com.lee.news.db;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;

import com.lee.util.DateHelper;

import java.util.Date;

/**
 * SQL query builder class for fetching Calendar Items
 */
public class CalendarEventsQuery extends BloxDBQuery implements Parcelable {

    private final Date starttime_after;
    private final Date endtime_before;
    private final Boolean happening_now;
    private final String[] sections;
    private final String term;
    private final String logHash;


    /**
     * Yields an all-empty query with a null log hash; nothing calls it.
     */
    private CalendarEventsQuery() {
        this.starttime_after = null;
        this.endtime_before = null;
        this.happening_now = false;
        this.sections = null;
        this.term = null;
        this.logHash = null;
    }

    private CalendarEventsQuery(final Builder builder) {
        this.starttime_after = builder.starttime_after;
        this.endtime_before = builder.endtime_before;
        // A builder that never called happeningNow leaves null here, which is stored as false so
        // writeToParcel can unbox it.
        if (builder.happening_now == null) {
            this.happening_now = false;
        } else {
            this.happening_now = builder.happening_now;
        }
        this.sections = builder.sections;
        this.term = builder.term;
        // Must run after every field is assigned, because the hash is built from them.
        this.logHash = makeLogHash();
    }

    public Boolean getHappeningNow() {
        return happening_now;
    }

    public Date getStartDate() {
        return starttime_after;
    }

    public Date getEndDate() {
        return endtime_before;
    }

    public String[] getSections() {
        return sections;
    }

    public String getTerm() {
        return term;
    }

    @Override
    protected String getLogHash() {
        return logHash;
    }

    /**
     * Builds a key from each set field, e.g. a query with only a start of 1000 ms and sections
     * "a","b" gives "cal.sa.1000.s.as.b.".
     */
    private String makeLogHash() {
        String hash = "cal.";
        if (starttime_after != null) {
            hash += "sa." + starttime_after.getTime() + ".";
        }
        if (endtime_before != null) {
            hash += "eb." + endtime_before.getTime() + ".";
        }

        if (sections != null) {
            for (final String section : sections) {
                // Sections are joined with no separator between them, so {"ab"} and {"a","b"} give
                // different strings only by the extra "s." prefix.
                hash += "s." + section;
            }
            hash += ".";
        }

        // An empty term adds nothing, so it hashes the same as no term.
        if (term != null && !term.isEmpty()) {
            hash += "t." + term + ".";
        }

        if (happening_now != null && happening_now) {
            hash += "hn.";
        }

        return hash;
    }

    /**
     * Builder class for constructing a query
     */
    public static class Builder {
        private Date starttime_after;
        private Date endtime_before;
        private Boolean happening_now;
        private String term;
        private String[] sections;


        /**
         * Add an articles before/after date range to the query
         *
         * @param startDate Lower bound if events after a certain date are desired, otherwise null
         * @param endDate   Upper bound if events before a certain date are desired, otherwise null
         */
        public Builder dateRange(Date startDate, Date endDate) {
            // Throws once happeningNow has been called, because a date range and happening-now
            // cannot be combined.
            if (happening_now != null) {
                throw new IllegalStateException("cannot specify happeningNow and dateRange in the same query");
            }

            starttime_after = startDate;
            endtime_before = endDate;
            return this;
        }

        /**
         * Set a lowerbound date for articles to be pulled
         *
         * @param startTime Date to set the lowerbound of the query to
         */
        public Builder startTime(Date startTime) {
            if (happening_now != null) {
                throw new IllegalStateException("cannot specify happeningNow and startTime in the same query");
            }

            starttime_after = startTime;

            return this;
        }

        /**
         * Set an upperbound date for articles to be pulled
         *
         * @param endTime Date to set the upperbound of the query to
         */
        public Builder endTime(Date endTime) {
            if (happening_now != null) {
                throw new IllegalStateException("cannot specify happeningNow and endTime in the same query");
            }

            endtime_before = endTime;

            return this;
        }

        /**
         * Throws if either bound is already set; the other date setters reject the reverse order,
         * so the two modes are exclusive whichever comes first.
         */
        public Builder happeningNow() {
            if (starttime_after != null || endtime_before != null) {
                throw new IllegalStateException("cannot specify happeningNow with a start/endtime in the same query");
            }

            happening_now = true;

            return this;
        }

        /**
         * query events within a set of sections
         */
        public Builder inSections(String[] inSections) {
            this.sections = inSections;
            return this;
        }

        /**
         * Create this builder instance from a already constructed Query. This allows for easy
         * changing of 1 field without having to rebuild the query from scratch
         *
         * @param query the query to copy into a new builder
         */
        public Builder fromExistingQuery(CalendarEventsQuery query) {
            // Copies the array reference rather than its contents, so the new builder and the old
            // query share one sections array. A query stores an unset happening-now as false,
            // which goes back to null here.
            this.starttime_after = query.starttime_after;
            this.endtime_before = query.endtime_before;
            this.happening_now = query.happening_now ? Boolean.TRUE : null;
            this.sections = query.sections;
            this.term = query.term;

            return this;
        }

        public Builder term(String term) {
            // Strips single and double quotes before storing; a null term throws here.
            this.term = term.replace("'", "").replace("\"", "");
            return this;
        }

        public CalendarEventsQuery build() {
            // At least one of dates, happeningNow or sections must be set; a term alone is
            // rejected.
            if (starttime_after == null && endtime_before == null && happening_now == null && sections == null) {
                throw new IllegalStateException("No builder parameters have been specified");
            }

            // With only sections given, the range defaults to thirty days from the start of today,
            // e.g. a start of 0 ms gives an end of 2,592,000,000 ms.
            if (starttime_after == null && endtime_before == null && happening_now == null) {
                starttime_after = DateHelper.getStartOfToday();
                endtime_before = new Date(starttime_after.getTime() + (DateUtils.DAY_IN_MILLIS * 30));
            }
            return new CalendarEventsQuery(this);
        }
    }

    /*
   * Parcelable methods
   */

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public CalendarEventsQuery createFromParcel(Parcel parcel) {
            return new CalendarEventsQuery(parcel);
        }

        public CalendarEventsQuery[] newArray(int size) {
            return new CalendarEventsQuery[size];
        }
    };

    /**
     * Field order must match writeToParcel: start, end, sections, term, happening-now flag.
     */
    public CalendarEventsQuery(Parcel parcel) {
        Long start_stamp = parcel.readLong();
        // A stamp of 0 means no date was set, so a real date at epoch 0 comes back as null.
        if (start_stamp != 0) {
            this.starttime_after = new Date(start_stamp);
        } else {
            this.starttime_after = null;
        }

        Long end_stamp = parcel.readLong();
        if (end_stamp != 0) {
            this.endtime_before = new Date(end_stamp);
        } else {
            this.endtime_before = null;
        }

        String[] parcel_sections = parcel.createStringArray();
        // An empty array is read back as null, matching how writeToParcel writes null sections.
        if (parcel_sections == null || parcel_sections.length <= 0) {
            this.sections = null;
        } else {
            this.sections = parcel_sections;
        }

        this.term = parcel.readString();

        this.happening_now = (parcel.readInt() > 0);
        this.logHash = makeLogHash();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        if (this.starttime_after == null) {
            parcel.writeLong(0);
        } else {
            parcel.writeLong(this.starttime_after.getTime());
        }

        if (this.endtime_before == null) {
            parcel.writeLong(0);
        } else {
            parcel.writeLong(this.endtime_before.getTime());
        }

        // Null and empty sections are both written as an empty array, since createStringArray on
        // the read side expects an array.
        if (this.sections == null || this.sections.length == 0) {
            parcel.writeStringArray(new String[0]);
        } else {
            parcel.writeStringArray(this.sections);
        }

        parcel.writeString(this.term);

        parcel.writeInt((this.happening_now) ? 1 : 0);
    }
}
