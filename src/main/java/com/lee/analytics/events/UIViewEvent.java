/*
 * Holds a view class and a URL-style path that describe one screen view for the analytics tracker.
 * Both values are set once in the constructor and afterwards only read through getters.
 */
package com.lee.analytics.events;

/**
 * Convenience event object for the analytics system to notify
 * that a particular view was viewed.
 *
 */
public class UIViewEvent {

    private Class viewClass;

    private String urlEquivalent;

    private UIViewEvent() {

    }

    /**
     * A null viewClass throws NullPointerException, and a null or empty urlEquivalent throws
     * IllegalArgumentException, so (SomeView.class, "") fails.
     */
    public UIViewEvent( Class viewClass, String urlEquivalent ) {
        if ( viewClass == null ) {
            throw new NullPointerException( "viewClass cannot be null" );
        }
        if ( urlEquivalent == null || urlEquivalent.isEmpty() ) {
            throw new IllegalArgumentException( "urlEquivalent cannot be empty" );
        }
        this.viewClass = viewClass;
        this.urlEquivalent = urlEquivalent;
    }

    public Class getViewClass() {
        return viewClass;
    }

    public String getUrlEquivalent() {
        return urlEquivalent;
    }

}
