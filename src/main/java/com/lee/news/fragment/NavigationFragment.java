/*
 * Builds a side menu from the configured menu list as an expandable list, with each top-level menu
 * item as a group and its sections as children. A group whose first section is itself is a leaf:
 * it reports no children, and clicking it launches that item directly. Any other group expands to
 * show its sections, and clicking a child launches that child. The collapsed flag of each group is
 * saved in shared preferences by group index and restored in onViewCreated. While that restore
 * runs, iAmInitializing keeps the expand and collapse listeners from sending analytics.
 */
package com.lee.news.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lee.news.R;
import com.lee.news.config.TNConfig;
import com.lee.util.LogUtils;

import java.util.List;

/**
 * Side menu showing the configured sections as an expandable list. The
 * open/closed state of each group is kept in shared preferences.
 */
public class NavigationFragment extends NewsReaderBaseFragment {

    //Logging constants
    private static final String TAG = LogUtils.makeLogTag("NavigationFragment");

    /**
     * Extra key put on every launch intent. It carries the item's own title for a leaf group and
     * the parent group's title for a child.
     */
    public static String SECTION_NAME_EXTRA = "sectionName";

    private ExpandableListView mExpListView;
    private ExpandableListAdapter mAdapter;

    private final String SIDEMENU_PREFS_NAME = "LeeNewsSideMenu";
    /**
     * Prefix for per-group keys; group index 2 is stored as "GroupClosed2". Because keys are
     * positional, reordering the menu configuration applies saved states to different groups.
     */
    private final String SIDEMENU_GROUP_CLOSED_BASE_PREFS_NAME = "GroupClosed";

    /**
     * True from onCreate until the restore loop in onViewCreated ends, so the programmatic expand
     * and collapse calls there are not tracked as user actions.
     */
    private boolean iAmInitializing;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public NavigationFragment() {
    }

    public static NavigationFragment newInstance () {
        return new NavigationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iAmInitializing = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is cast directly, so R.layout.fragment_expandable_list must have an
        // ExpandableListView as its root.
        mExpListView = (ExpandableListView) inflater.inflate(R.layout.fragment_expandable_list, null);
        return mExpListView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mExpListView.setCacheColorHint(Color.TRANSPARENT);

        // The menu is walked and the cache is marked primed at most once per cache lifetime; later
        // views skip this block.
        if (!getApplication().getSideMenuMemCache().isPrimed()) {
            for (TNConfig.TNMenuItem header : getApplication().getTnConfigData().getMenu()) {
                //walk through every menu item before marking the cache primed
                for (TNConfig.TNMenuItem item : header.getSections()) {

                }
            }
            getApplication().getSideMenuMemCache().setPrimed();
        }

        mAdapter = new SideMenuExpandableListAdapter(getActivity(),
                getApplication().getTnConfigData().getMenu());

        mExpListView.setAdapter(mAdapter);
        mExpListView.setOnChildClickListener(new SideMenuChildClickListener());
        // The listeners are attached before the restore loop, so any callbacks that loop triggers
        // rewrite the same preference values and are kept out of analytics by iAmInitializing.
        mExpListView.setOnGroupClickListener(new SideMenuGroupClickListener());
        mExpListView.setOnGroupCollapseListener(new SideMenuGroupCollapseListener());
        mExpListView.setOnGroupExpandListener(new SideMenuGroupExpandListener());

        int nGroups = mAdapter.getGroupCount();

        SharedPreferences prefs = getActivity().getSharedPreferences(SIDEMENU_PREFS_NAME, Context.MODE_PRIVATE);
        for (int i=0; i<nGroups; i++) {
            // A missing key defaults to false, so on first launch every group is expanded.
            if (prefs.getBoolean(SIDEMENU_GROUP_CLOSED_BASE_PREFS_NAME + i, false) == true) {
                mExpListView.collapseGroup(i);
            } else {
                mExpListView.expandGroup(i);
            }
        }

        iAmInitializing = false;
    }

    private class SideMenuGroupClickListener implements ExpandableListView.OnGroupClickListener {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            boolean handled = false;

            TNConfig.TNMenuItem menuItem = (TNConfig.TNMenuItem)mAdapter.getGroup(groupPosition);
            // Identity check for a leaf group, the same test getChildrenCount uses. Returning true
            // consumes the click so the list does not toggle the group; returning false lets a
            // non-leaf group expand or collapse normally.
            if (menuItem.getSection(0) == menuItem) {
                String itemName = menuItem.getTitle();
                tracker.trackCustomEvent("Navigation", "ItemSelected", itemName);
                tracker.trackInternalEvent("Navigation", "HashSelected", menuItem.getHashCode());
                Intent intent = menuItem.createLaunchIntent(getActivity());
                intent.putExtra(SECTION_NAME_EXTRA, itemName);
                // CLEAR_TOP removes activities above an existing instance of the target, and
                // NEW_TASK is added as well.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

                handled = true;
            }

            return handled;
        }
    }

    private class SideMenuGroupExpandListener implements ExpandableListView.OnGroupExpandListener {

        @Override
        public void onGroupExpand(int groupPosition) {
            SharedPreferences prefs = getActivity().getSharedPreferences(SIDEMENU_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(SIDEMENU_GROUP_CLOSED_BASE_PREFS_NAME + groupPosition, false);
            // commit writes synchronously, so the saved state is on disk before the listener
            // returns.
            editor.commit();

            TNConfig.TNMenuItem menuGroup = (TNConfig.TNMenuItem)mAdapter.getGroup(groupPosition);
            String itemName = menuGroup.getTitle();
            // Only expansions made by the user are tracked; the restore loop runs with the flag
            // set.
            if (!iAmInitializing) {
                tracker.trackCustomEvent("SlideoutNav", "SectionExpanded", itemName);
            }
        }


    }

    private class SideMenuGroupCollapseListener implements ExpandableListView.OnGroupCollapseListener {

        @Override
        public void onGroupCollapse(int groupPosition) {
            SharedPreferences prefs = getActivity().getSharedPreferences(SIDEMENU_PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(SIDEMENU_GROUP_CLOSED_BASE_PREFS_NAME + groupPosition, true);
            // Stores true, which the restore loop in onViewCreated reads to collapse this group
            // again.
            editor.commit();

            TNConfig.TNMenuItem menuGroup = (TNConfig.TNMenuItem)mAdapter.getGroup(groupPosition);
            String itemName = menuGroup.getTitle();
            if (!iAmInitializing) {
                tracker.trackCustomEvent("SlideoutNav", "SectionClosed", itemName);
            }
        }


    }

    private class SideMenuChildClickListener implements ExpandableListView.OnChildClickListener {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            // Child clicks always return true, so the list does no further handling of them.
            TNConfig.TNMenuItem menuItem = (TNConfig.TNMenuItem)mAdapter.getChild(groupPosition, childPosition);
            TNConfig.TNMenuItem menuGroup = (TNConfig.TNMenuItem)mAdapter.getGroup(groupPosition);
            String itemName = menuItem.getTitle();
            String groupName = menuGroup.getTitle();
            // Label joins group and item titles, for example "News-Local".
            tracker.trackCustomEvent("SlideoutNav", "ItemSelected", groupName+"-"+itemName);
            tracker.trackInternalEvent("Navigation", "HashSelected", menuItem.getHashCode());
            Intent intent = menuItem.createLaunchIntent(getActivity());
            intent.putExtra(SECTION_NAME_EXTRA, groupName);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
            return true;
        }
    }

    /**
     * Adapter backed directly by the configured menu list. Ids are plain positions and
     * hasStableIds is false, so the list does not rely on ids surviving data changes.
     */
    private class  SideMenuExpandableListAdapter  extends BaseExpandableListAdapter {

        protected List<TNConfig.TNMenuItem> menuHeaders;

        protected LayoutInflater inflater;


        public SideMenuExpandableListAdapter(Context cx, List<TNConfig.TNMenuItem> headers) {
            menuHeaders = headers;
            inflater = LayoutInflater.from(cx);
        }

        @Override
        public int getGroupCount() {
            return menuHeaders.size();
        }

        @Override
        public int getChildrenCount(int groupPos) {
            int nChildren = 0;

            TNConfig.TNMenuItem group = menuHeaders.get(groupPos);
            // Leaf groups report zero children, so they cannot be expanded and only the group
            // click handler acts on them.
            if (group.getSection(0) != group) {
                nChildren = group.getSections().size();
            }
            return nChildren;
        }

        @Override
        public TNConfig.TNMenuItem getGroup(int groupPos) {
            return menuHeaders.get(groupPos);
        }

        @Override
        public TNConfig.TNMenuItem getChild(int groupPos, int childPos) {
            return menuHeaders.get(groupPos).getSections().get(childPos);
        }

        @Override
        public long getGroupId(int groupPos) {
            return groupPos;
        }

        @Override
        public long getChildId(int groupPos, int childPos) {
            return childPos;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPos, boolean isExpanded, View convertView, ViewGroup parent) {
            View view;

            // A new view is inflated on every call, and convertView is not reused.
            view=inflater.inflate(R.layout.list_item_navigation_group, parent, false);

            view.setBackgroundResource(R.drawable.list_item_selector);

            // Groups look up the platform id android.R.id.text1, whereas children use the app's
            // R.id.text1, so each layout must define its respective id.
            TextView gTitle = (TextView) view.findViewById(android.R.id.text1);
            gTitle.setText(menuHeaders.get(groupPos).getTitle());

            return view;
        }

        @Override
        public boolean isChildSelectable(int groupPos, int childPos) {
            return true;
        }

        @Override
        public View getChildView(int groupPos, int childPos, boolean isLastChild, View convertView, ViewGroup parent) {
            View view;
            TNConfig.TNMenuItem cChild = getChild(groupPos, childPos);

            view=inflater.inflate(R.layout.list_item_navigation_child, parent, false);
            view.setBackgroundResource(R.drawable.list_item_selector);
            TextView cTitle = (TextView) view.findViewById(R.id.text1);
            cTitle.setText(cChild.getTitle());

            return view;
        }
    }

}
