/*
 * Holds the app's parsed configuration: a menu of top-level TNMenuItem groups whose sections are
 * the content sources, the calendar categories and the quick searches. Items, categories and quick
 * searches each derive an MD5 of their identifying fields, as a lowercase hex string, that serves
 * as an id: createLaunchIntent puts it in an Intent and getContentSourceByHash finds the item
 * again. The lookups walk each group's getSections(), where a group with no sections stands in for
 * itself, and stamp the found item with its group's title. Addresses are built from string
 * resources as prefix, path, postfix.
 */
package com.lee.news.config;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.common.base.Charsets;
import com.google.common.hash.HashCode;
import com.google.common.hash.Hasher;
import com.google.common.hash.Hashing;
import com.lee.news.R;
import com.lee.news.activity.BusinessActivity;
import com.lee.news.activity.CalendarCategoriesActivity;
import com.lee.news.activity.CalendarEventListActivity;
import com.lee.news.activity.CalendarEventSearchActivity;
import com.lee.news.activity.DealsActivity;
import com.lee.news.activity.DownloadsActivity;
import com.lee.news.activity.EditorialActivity;
import com.lee.news.activity.InboxActivity;
import com.lee.news.activity.SearchActivity;
import com.lee.news.activity.SettingsActivity;
import com.lee.news.activity.StatisticsActivity;
import com.lee.news.activity.WebActivity;
import com.lee.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Container for the configuration data.
 *
 */
public class TNConfig {
    /**
     * Shared by the nested TNQuickSearch for its log lines.
     */
    private final static String TAG = LogUtils.makeLogTag("TNConfig");

    /**
     * One calendar category; its feed URL and hash depend only on its title and path.
     */
    public static class TNCategory {
        private String title;
        private String url;
        private String path;

        private HashCode hashCode;

        public String getTitle() {
            return title;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        /**
         * Uses the same feeder prefix and index postfix as EDITORIAL menu items, so a path p
         * yields prefix + p + postfix.
         */
        public String getUrl(Context appContext) {
            String prefix = appContext.getString(R.string.feeder_prefix);
            String postfix = appContext.getString(R.string.feeder_index_postfix);
            return prefix + path + postfix;
        }

        /**
         * Computed once from title then path and cached, so changing the path with setPath after
         * the first call leaves the returned id unchanged.
         */
        public String getHashCode() {
            if (hashCode == null) {
                hashCode = Hashing.md5().newHasher()
                        .putString(title, Charsets.UTF_8)
                        .putString(path, Charsets.UTF_8)
                        .hash();
            }
            return hashCode.toString();
        }

    }

    /**
     * Ties each configured source type to the activity that shows it; WEB_MOBILE and WEB_PLAIN
     * share WebActivity and differ only in how TNMenuItem.getUrl(Context) builds the address.
     */
    public static enum TNContentSourceType {
        ARTICLE_SEARCH(SearchActivity.class),
        BUSINESS(BusinessActivity.class),
        CALENDAR_NOW(CalendarEventListActivity.class),
        CALENDAR_CATEGORIES(CalendarCategoriesActivity.class),
        CALENDAR_SEARCH(CalendarEventSearchActivity.class),
        DEALS(DealsActivity.class),
        EDITORIAL(EditorialActivity.class),
        INBOX(InboxActivity.class),
        READING_LIST(DownloadsActivity.class),
        SETTINGS(SettingsActivity.class),
        STATISTICS(StatisticsActivity.class),
        WEB_MOBILE(WebActivity.class),
        WEB_PLAIN(WebActivity.class);

        private Class klass;

        public Class getActivityClass() { return klass; }

        private TNContentSourceType(Class klass) {
            this.klass = klass;
        }
    }

    /**
     * A menu entry, either a top-level group holding sections or a single content source. Plain
     * setters fill it, while the hash, group title, ad unit and sections list are derived lazily
     * and stored back into fields.
     */
    public static class TNMenuItem {

        private boolean defaultSection;
        private String title;
        private TNContentSourceType type;
        private String path;
        private String url;
        private boolean premium;
        private List<TNMenuItem> sections;
        private List<TNCategory> categories = new ArrayList<TNCategory>();
        private String groupTitle;
        private String googleAdUnit;

        /**
         * Cached MD5 of title, type and, when non-empty, path and url; set on the first
         * getHashCode call.
         */
        private HashCode hashCode;

        public static final String EXTRA_CONTENT_SOURCE_HASH = "contentSourceHash";
        public static final String EXTRA_CONTENT_SOURCE_NAME = "contentSourceName";

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setType(TNContentSourceType type) {
            this.type = type;
        }

        /**
         * Enum.valueOf needs the exact constant name, so "EDITORIAL" works while "editorial" or an
         * unknown name throws IllegalArgumentException.
         */
        public void setType(String type) {
            this.type = TNContentSourceType.valueOf(type);
        }

        public TNContentSourceType getType() {
            return type;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        /**
         * WEB_PLAIN returns the stored url as is; WEB_MOBILE and EDITORIAL wrap the path in
         * different resource prefix and postfix pairs; every other type gets an empty string. With
         * path news, an EDITORIAL item yields feeder_prefix + news + feeder_index_postfix.
         */
        public String getUrl(Context appContext) {
            String r = "";
            if (type == TNContentSourceType.WEB_PLAIN) {
                r = url;
            } else if (type == TNContentSourceType.WEB_MOBILE) {
                String prefix = appContext.getString(R.string.mobile_web_prefix);
                String postfix = appContext.getString(R.string.mobile_web_postfix);
                r = prefix + path + postfix;
            } else if (type == TNContentSourceType.EDITORIAL) {
                String prefix = appContext.getString(R.string.feeder_prefix);
                String postfix = appContext.getString(R.string.feeder_index_postfix);
                r = prefix + path + postfix;
            }
            return r;
        }

        public void setDefaultSection(boolean defaultSection) {
            this.defaultSection = defaultSection;
        }

        public boolean isDefaultSection() {
            return defaultSection;
        }

        public void setPremium(boolean premium) {
            this.premium = premium;
        }

        public boolean isPremium() {
            return premium;
        }

        public void setGoogleAdUnit(String googleAdUnit) {
            this.googleAdUnit = googleAdUnit;
        }

        /**
         * Derived once and stored, so a value given to setGoogleAdUnit is returned unchanged.
         * Exact titles are tried first, then any title containing Sports, then the path, then the
         * url, else an empty string: a title of High School Sports gives /sports, and a title of
         * Business with path /business gives /business.
         */
        public String getGoogleAdUnit() {
            if (googleAdUnit == null) {
                googleAdUnit = "";

                if ("Latest".equals(title)) {
                    googleAdUnit = "/latest";
                } else if ("Most Read".equals(title)) {
                    googleAdUnit = "/most-read";
                } else if ("Entertainment".equals(title)) {
                    googleAdUnit = "/entertainment";
                } else if ("Opinion".equals(title)) {
                    googleAdUnit = "/news/opinion";
                } else if ("Obits".equals(title) || "Obituaries".equals(title)) {
                    googleAdUnit = "/news/local/obituaries";
                } else if (title.contains("Sports")) {
                    googleAdUnit = "/sports";
                } else if (path != null && !path.isEmpty()) {
                    googleAdUnit = getPath();
                } else if (url != null && !url.isEmpty()) {
                    googleAdUnit = getUrl();
                }
            }
            return googleAdUnit;
        }

        public void setSections(List<TNMenuItem> sections) {
            this.sections = sections;
        }

        public void addSection(TNMenuItem item) {
            // Adds to the list as it stands, creating it for an entry that has none.
            if (this.sections == null) {
                this.sections = new ArrayList<TNMenuItem>();
            }
            this.sections.add(item);
        }

        /**
         * Goes through getSections, so position 0 on an item without sections returns the item
         * itself; positions past the end throw IndexOutOfBoundsException.
         */
        public TNMenuItem getSection(int position) {
            return getSections().get(position);
        }

        /**
         * A null or empty list is replaced, and stored, by a list holding only this item, so a
         * leaf entry behaves as a group of one; a later addSection then appends after the item
         * itself.
         */
        public List<TNMenuItem> getSections() {
            if (sections == null || sections.size() == 0) {
                sections = new ArrayList<TNMenuItem>();
                sections.add(this);
            }
            return sections;
        }

        public void setCategories(List<TNCategory> categories) {
            this.categories = categories;
        }

        /**
         * categories starts as an empty list, so entries can be added without calling
         * setCategories first.
         */
        public void addCategory(TNCategory item) {
            this.categories.add(item);
        }

        public List<TNCategory> getCategories() {
            return categories;
        }

        public TNCategory getCategory(int position) {
            return getCategories().get(position);
        }

        public void setGroupTitle(String title) {
            this.groupTitle = title;
        }

        /**
         * Falls back to the item's own title and keeps it; the menu lookups below overwrite it
         * with the enclosing group's title.
         */
        public String getGroupTitle() {
            if (groupTitle == null) {
                groupTitle = title;
            }
            return groupTitle;
        }

        public Class getActivityClass() {
            return this.type.getActivityClass();
        }

        /**
         * Path and url feed the hash only when non-empty, so an item without them hashes title and
         * type alone. The result is cached, so every field must be set before the first call or
         * the id stops matching the fields.
         */
        public String getHashCode() {
            if (hashCode == null) {
                Hasher h = Hashing.md5().newHasher()
                        .putString(title, Charsets.UTF_8)
                        .putString(type.toString(), Charsets.UTF_8);

                if(getPath() != null && !TextUtils.isEmpty(path)) {
                    h.putString(path, Charsets.UTF_8);
                }

                if(getUrl() != null && !TextUtils.isEmpty(url)) {
                    h.putString(url, Charsets.UTF_8);
                }

                hashCode = h.hash();
            }

            return hashCode.toString();
        }

        /**
         * Carries the title and the hash; the hash extra is the value getContentSourceByHash
         * compares against to find this item again.
         */
        public Intent createLaunchIntent(Context c) {
            Intent launchIntent = new Intent(c, getActivityClass());
            launchIntent.putExtra(EXTRA_CONTENT_SOURCE_NAME, title);
            launchIntent.putExtra(EXTRA_CONTENT_SOURCE_HASH, getHashCode());

            return launchIntent;
        }
    }

    private List<TNMenuItem> menu;

    private List<TNCategory> calendar = new ArrayList<TNCategory>();

    public static enum TNQuickSearchIconType {
        HomeServices,
        Nightlife,
        Auto,
        DiningCafe,
        HealthFitness,
        DealoftheDay
    }
    public static enum TNQuickSearchType {
        BUSINESS_SEARCH,
        WEB_PLAIN
    }


    /**
     * A preset search shown with an icon; BUSINESS_SEARCH entries fill a business search URL
     * template from resources, while WEB_PLAIN entries open a fixed url.
     */
    public static class TNQuickSearch{
        private String title;
        private TNQuickSearchType type;
        private String category;
        private TNQuickSearchIconType icon;
        private String url;

        private HashCode hashCode;

        /**
         * Maps the icon enum to its drawable resource id; 0 is returned when no case matches.
         */
        public int getIconId() {
            int r = 0;
            switch (this.icon) {
                case HomeServices:
                    r = R.drawable.homeservices;
                    break;

                case Nightlife:
                    r = R.drawable.nightlife;
                    break;

                case Auto:
                    r = R.drawable.auto;
                    break;

                case DealoftheDay:
                    r = R.drawable.dealoftheday;
                    break;

                case DiningCafe:
                    r = R.drawable.diningcafe;
                    break;

                case HealthFitness:
                    r = R.drawable.healthfitness;
                    break;

                default:
                    LogUtils.LOGE(TNConfig.TAG, "no quick search icon, add to enum;");
            }

            return r;
        }

        /**
         * The three debug lines run on every call, cached or not. The hash covers title, type and
         * icon, plus category and url only when they are non-empty.
         */
        public String getHashCode() {
            LogUtils.LOGD(TNConfig.TAG, this.title);
            LogUtils.LOGD(TNConfig.TAG, this.type.toString());
            LogUtils.LOGD(TNConfig.TAG, this.icon.toString());

            if (hashCode == null) {
                Hasher h = Hashing.md5().newHasher()
                        .putString(title, Charsets.UTF_8)
                        .putString(type.toString(), Charsets.UTF_8)
                        .putString(icon.toString(), Charsets.UTF_8);

                if(!TextUtils.isEmpty(this.category)) {
                    h.putString(category, Charsets.UTF_8);
                }

                if(!TextUtils.isEmpty(this.url)) {
                    h.putString(url, Charsets.UTF_8);
                }

                hashCode = h.hash();
            }

            return hashCode.toString();
        }

        public TNQuickSearchType getType() {
            return type;
        }

        public String getTitle() {
            return title;
        }

        /**
         * WEB_PLAIN returns the stored url; BUSINESS_SEARCH joins the feeder prefix and the
         * business search postfix, with no path, and then fills the template placeholders.
         */
        public String getUrl(Context appContext) {
            String r = "";
            if (type == TNQuickSearchType.WEB_PLAIN) {
                r = url;
            } else if (type == TNQuickSearchType.BUSINESS_SEARCH) {
                String prefix = appContext.getString(R.string.feeder_prefix);
                String postfix = appContext.getString(R.string.business_search_postfix);
                r = prefix + postfix;

                // replaceAll takes a regex, so the dollar sign is escaped to match literally;
                // every $ZIP becomes the zip_code resource and every $CATEGORY the entry's
                // category, e.g. a category of Auto turns $CATEGORY into Auto.
                r = r.replaceAll("\\$ZIP", appContext.getString(R.string.zip_code));
                r = r.replaceAll("\\$CATEGORY", category);
            }
            return r;
        }
    }
    private List<TNQuickSearch> quickSearches;

    public List<TNMenuItem> getMenu() {
        return menu;
    }

    public List<TNCategory> getCalendarCategories() {
        return calendar;
    }

    public List<TNQuickSearch> getQuickSearches(){
    return quickSearches;}

    /**
     * Exact, case-sensitive title match in menu order; the first hit gets its group's title
     * stamped on it, and null means no section has that title. A group without sections can match
     * itself.
     */
    public TNMenuItem getContentSourceByTitle(String contentSourceName){
        for(TNMenuItem group:this.menu){
            for(TNMenuItem item:group.getSections()){
                if(contentSourceName.equals(item.getTitle())){
                    item.setGroupTitle(group.getTitle());

                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first section flagged as default, scanning groups and sections in order; without
     * any flag, the first section of the first group is used. It is null only when the menu has no
     * groups, because getSections never returns an empty list.
     */
    public TNMenuItem getDefaultContentSource() {
        TNMenuItem theDefault = null;
        for(TNMenuItem group:this.menu) {
            for(TNMenuItem item:group.getSections()) {
                if(theDefault == null) {
                    theDefault = item;
                    theDefault.setGroupTitle(group.getTitle());
                }

                if(item.isDefaultSection()){
                    theDefault = item;
                    theDefault.setGroupTitle(group.getTitle());

                    // early return when we've found the default
                    return theDefault;
                }
            }
        }
        return theDefault;
    }

    /**
     * Computes, and so caches, the hash of each section it passes, logging every comparison, and
     * returns the first whose hash equals the argument, or null.
     */
    public TNMenuItem getContentSourceByHash(String hashCode) {
        for(TNMenuItem group:this.menu){
            for(TNMenuItem item:group.getSections()) {
                LogUtils.LOGD(TAG, "HASH COMPARE: " + hashCode + " == " + item.getHashCode());
                if (hashCode.equals(item.getHashCode())) {
                    item.setGroupTitle(group.getTitle());
                    return item;
                }
            }
        }
        return null;
    }
}
