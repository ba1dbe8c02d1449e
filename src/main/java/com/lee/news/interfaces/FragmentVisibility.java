/*
 * Declares two callbacks, onVisible and onInvisible, with no parameters or results.
 */
package com.lee.news.interfaces;

public interface FragmentVisibility {

        void onVisible();

        void onInvisible();
}
