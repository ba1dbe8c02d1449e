/*
 * Shows a menu tree read from an XML resource and opens the URL of a chosen leaf item in an
 * embedded web view. getWebData parses the resource into Node objects: a root, its rows, and each
 * row's leaf children. viewStack holds the path from the root to the node whose children are
 * currently listed. A click on a list item either pushes a non-leaf node and lists its children,
 * or switches to web mode and loads the leaf's URL. The back key undoes these steps in reverse
 * order, and the activity finishes once the stack is empty or when the resource is absent.
 */
package com.lee.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;
import com.lee.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Stack;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StatisticsActivity extends NewsReaderSlidingActivity {
    
    protected ListView listView;
    protected WebView webView;
    protected Stack<Node> viewStack = new Stack<Node>();
    protected Boolean isWebMode;
    private int webDataId;
    
    private static final String TAG = LogUtils.makeLogTag("StatisticsActivity");

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_statistics);
        
        // getIdentifier returns 0 when no xml resource named webdata exists in that package, which
        // selects the branch that shows a toast, tracks an error and finishes.
        webDataId = getResources().getIdentifier("webdata", "xml", "com.iowapoliticsnow.news");
        
        if (webDataId != 0) {
            tracker.track(new UIViewEvent(StatisticsActivity.class, "/statistics"));
            
            listView = (ListView) findViewById(R.id.statList);        
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    // position indexes the children of the node on top of the stack, because the
                    // current adapter was built from that node's getChildrenTitles in the same
                    // order.
                    Node selectedNode = viewStack.peek()._Children.get(position);
                    
                    // Leaves are the nodes built with null children, which are the Item entries
                    // under Children. The list is hidden now, and the web view is shown only
                    // later, in onPageFinished.
                    if (selectedNode.isLeaf()) {
                        tracker.track(new UIViewEvent(StatisticsActivity.class, selectedNode._url));
                        isWebMode = true;
                        listView.setVisibility(View.GONE);
                        webView.clearView();
                        webView.loadUrl(selectedNode._url);
                    } else {
                        // Pushing records the path that onKeyDown pops back along.
                        viewStack.push(selectedNode);
                        listView.setAdapter(new ArrayAdapter<String>(StatisticsActivity.this, 
                                android.R.layout.simple_list_item_1, selectedNode.getChildrenTitles()));
                    }
                }    
            });
            
            // Fallback root with an empty child list, kept only if parsing throws.
            Node rootNode = new Node("", "", new ArrayList<Node>());
            
            try {
                rootNode = getWebData(this);
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            
            // The root sits at the bottom of the stack, so popping it on back finishes the
            // activity.
            viewStack.push(rootNode);
            listView.setAdapter(new ArrayAdapter<String>(this, 
                    android.R.layout.simple_list_item_1, rootNode.getChildrenTitles()));
            
            webView= (WebView)findViewById(R.id.statWebView);
            // The custom client keeps followed links loading inside this view.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new BadgerBeatWebViewClient()); 
            
            // The activity starts in list mode, so the first back press pops the stack.
            isWebMode = false;
        } else {
            Toast.makeText(this, "This application doesn't implement Statistics.", Toast.LENGTH_SHORT).show();
            
            tracker.trackError("StatisticsActivity; no web data", false);
            LogUtils.LOGE(TAG, "StatisticsActivity; no web data");
            finish();
        }
    }
    
    /**
     * Menu tree node; a null _Children marks a leaf that carries a URL, while the root and rows
     * carry a list, possibly empty, and an empty URL.
     */
    private class Node {        
        public String _title;
        public String _url;
        public ArrayList<Node> _Children;
        
        public Node(String title, String url, ArrayList<Node> children) {
            _title = title;
            _url = url;
            _Children = children;
        }
        
        public boolean isLeaf() {
            return _Children == null;
        }
        
        /**
         * Returns null for a leaf and an empty array for a node with no children. Titles keep
         * child order, so list positions map straight back to _Children indices.
         */
        public String[] getChildrenTitles() {
            String[] c = (_Children == null) ? null : new String[_Children.size()];
            
            if (_Children != null) {
                for (int i = 0; i < _Children.size(); i++) {
                    c[i] = _Children.get(i)._title;
                }
            }
            
            return c;
        }
    }
    
    /**
     * Reads the XML as a flat event stream with two pieces of state. curNodeLevel (R root, P row,
     * C child) comes from the enclosing Root, Rows or Children element. curDataType (T or U) comes
     * from the last Title or URL start tag. Text goes into the slot those two select, and an Item
     * end tag turns the collected values into a node. Example: Root, Title A, Rows, Item, Title B,
     * Children, Item, Title C, URL u gives root A with row B holding leaf C at u.
     */
    private Node getWebData(Activity activity) throws XmlPullParserException, IOException {
        Node n = null;
        Resources r = activity.getResources();
        XmlResourceParser parser = r.getXml(webDataId);
        
        // This skips the START_DOCUMENT event so the loop starts at the first real tag.
        parser.next();
        int eventType = parser.getEventType();
        
        String rootTitle = "";
        String rowTitle = "";
        String childTitle = "";
        String childURL = "";
        String curNodeLevel = "";
        String curDataType = "";
        
        ArrayList<Node> children = new ArrayList<Node>();
        ArrayList<Node> rows = new ArrayList<Node>();
        
        while (eventType != XmlPullParser.END_DOCUMENT) {
            String val;
            
            if(eventType == XmlPullParser.START_TAG) {    
                val = parser.getName();
                
                if (val.equals("Root")) {
                    curNodeLevel = "R";
                } else if (val.equals("Rows")) {
                    curNodeLevel = "P";
                } else if (val.equals("Children")) {
                    curNodeLevel = "C";
                } else if (val.equals("Title")) {
                    curDataType = "T";
                } else if (val.equals("URL")) {
                    curDataType = "U";
                }
            } else if(eventType == XmlPullParser.END_TAG) {
                val = parser.getName();
                
                if (val.equals("Item") && curNodeLevel.equals("C")) {
                    // childTitle and childURL are not reset between items, so a child without its
                    // own URL element keeps the previous child's URL.
                    Node child = new Node(childTitle, childURL, null);
                    children.add(child);
                } else if (val.equals("Item") && curNodeLevel.equals("P")) {                    
                    // The copy is needed because children is cleared and reused for the next row;
                    // without it every row would share one list and end up empty.
                    ArrayList<Node> childrenClone = (ArrayList<Node>) children.clone();
                    Node row = new Node(rowTitle, "", childrenClone);
                    rows.add(row);
                    children.clear();
                } else if (val.equals("Root")) {
                    // rows becomes the root's child list directly; this is the value the method
                    // returns.
                    n = new Node (rootTitle, "", rows);
                } else if (val.equals("Children")) {
                    // Closing Children steps back to row level, and closing Rows steps back to
                    // root level, so a later Title is assigned to the right element.
                    curNodeLevel = "P";
                } else if (val.equals("Rows")) {
                    curNodeLevel = "R";
                }
            } else if(eventType == XmlPullParser.TEXT) {
                val = parser.getText();
                
                if (curDataType.equals("T")) {
                    if (curNodeLevel.equals("R")) {
                        rootTitle = val;
                    } else if (curNodeLevel.equals("P")) {
                        rowTitle = val;
                    } else if (curNodeLevel.equals("C")) {
                        childTitle = val;
                    }
                } else if (curDataType.equals("U")) {
                    childURL = val;
                }
            }
            eventType = parser.next();
        }
        parser.close();
        
        return n;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always reported as handled; other keys are passed to the superclass.
        boolean handled = true;
        
        if (keyCode == KeyEvent.KEYCODE_BACK) {    
            // In web mode, back returns to the list rather than to earlier pages in the web view's
            // history.
            if (isWebMode) {
                isWebMode = false;
                listView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.GONE);
            } else {
                // This pops the node whose children were listed; if that was the root, the
                // activity finishes, otherwise the parent's children are listed again.
                viewStack.pop();
                
                if (viewStack.isEmpty()) {
                    super.finish();
                } else {
                    Node n = viewStack.peek();
                    
                    listView.setAdapter(new ArrayAdapter<String>(this, 
                            android.R.layout.simple_list_item_1, n.getChildrenTitles()));
                }            
            }
            
        } else {            
            handled = super.onKeyDown(keyCode, event);
        }
        
        return handled;
    }
    
    private class BadgerBeatWebViewClient extends WebViewClient {
        //custom web view client prevent pop ups from native browser
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            // Returning true tells the WebView that the app handled the URL itself, after loading
            // it in this same view.
            return true;
        }
        
        @Override
        public void onPageFinished (WebView view, String url) {
            // The web view becomes visible here, after a page finishes loading, so it is never
            // shown blank right after the list is hidden.
            StatisticsActivity.this.webView.setVisibility(View.VISIBLE);
        }
    }
}
