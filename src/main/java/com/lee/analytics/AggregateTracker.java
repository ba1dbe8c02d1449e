/*
 * Fans every analytics call out to a fixed group of trackers, so the app reports each event
 * through one object. Each public method wraps the same call in an AsyncTask whose background loop
 * passes the unchanged arguments to every tracker in the shared set. The caller returns before any
 * tracker sees the hit. getInstance() builds the default group on first use and hands back that
 * same instance on later calls, so all callers share one tracker set.
 */
package com.lee.analytics;

import android.content.Context;
import android.os.AsyncTask;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.R;
import com.lee.news.config.TNConfig;
import com.lee.news.db.CalendarDataRequest;
import com.lee.news.model.Article;
import com.lee.news.model.CalendarEvent;
import com.lee.news.model.Image;
import com.lee.news.model.ImageGallery;
import com.lee.news.model.Link;
import com.lee.news.model.YouTubeVideo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AggregateTracker implements Tracker {
    /**
     * The copy-on-write set lets the background loops iterate over a snapshot, so a change to the
     * set during a loop cannot throw ConcurrentModificationException. Iteration follows insertion
     * order. The Flurry, Google and internal trackers shown here don't override equals, so each
     * new instance counts as a distinct entry, and all three Google trackers stay in the set.
     */
    private CopyOnWriteArraySet<Tracker> trackers;

    /**
     * Builds the default set: one Flurry tracker, three Google Analytics trackers (one from an XML
     * resource, one from a literal tracking id, one from the ga_trackingId string resource), one
     * Omniture tracker, and the local database tracker. Every hit therefore goes to three Google
     * properties.
     */
    private AggregateTracker() {
        // Insertion order here is the order in which every loop below calls the trackers.
        trackers = new CopyOnWriteArraySet<Tracker>();
        trackers.add(new FlurryTracker());
        trackers.add(new GoogleTrackerV4(R.xml.ga_rollup));
        trackers.add(new GoogleTrackerV4("UA-00000000-0"));
        trackers.add(new GoogleTrackerV4());
        trackers.add(new OmnitureTracker());
        trackers.add(new InternalAnalyticsTracker());
    }

    /**
     * Copies the caller's trackers into a new set, so later changes to the caller's set don't
     * change which trackers receive hits.
     */
    private AggregateTracker(Set<Tracker> trackers) {
        this.trackers = new CopyOnWriteArraySet<Tracker>();
        this.trackers.addAll(trackers);
    }

    /**
     * Lazily created singleton, null until the first getInstance() call.
     */
    private static AggregateTracker tracker = null;

    /**
     * The first call builds the default tracker set through the no-argument constructor, and every
     * later call returns that same object.
     */
    public static AggregateTracker getInstance() {
        if (tracker == null) {
            tracker = new AggregateTracker();
        }
        return tracker;
    }

    @Override
    public void startSession(final Context context) {
        // The Context is captured as a final variable and used later on the background thread, so
        // the AsyncTask keeps a reference to it until every tracker has started its session.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Trackers run one after another in set order. If one throws, the exception ends
                // this loop, and the trackers after it never receive this call.
                for (Tracker t : trackers) {
                    t.startSession(context);
                }
                return null;
            }
        };

        // Returns at once. The session may not have started on every tracker before the next
        // tracking call is queued.
        task.execute();
    }

    @Override
    public void endSession(final Context context) {
        // Mirrors startSession: each tracker ends its session on the background thread, in the
        // same order the sessions were started.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.endSession(context);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void track(final Article article) {
        // The article is handed to every tracker unchanged. Each tracker decides for itself what
        // to record, and some record nothing.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.track(article);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void track(final Image image) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.track(image);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void track(final ImageGallery imageGallery) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.track(imageGallery);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void track(final CalendarDataRequest calendarDataRequest) {
        // Each tracker receives the same request object. The Google and internal trackers branch
        // on whether it carries a query term.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.track(calendarDataRequest);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void track(final CalendarEvent calendarEvent) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.track(calendarEvent);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void track(final TNConfig.TNMenuItem contentSource) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // The menu item is handed over as is. Each tracker builds its own path or label
                // from it.
                for (Tracker t : trackers) {
                    t.track(contentSource);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void track(final Link link) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.track(link);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void track(final YouTubeVideo youTubeVideo) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.track(youTubeVideo);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void track(final UIViewEvent uiViewEvent) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.track(uiViewEvent);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void trackPerformance(final String benchmarkName, final long milliseconds) {
        // The duration passes through as raw milliseconds. Any conversion to seconds or timing
        // hits happens inside each tracker.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.trackPerformance(benchmarkName, milliseconds);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void trackError(final String description, final boolean isFatal) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.trackError(description, isFatal);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void trackInteger(final String category, final String eventName, final int number) {
        // The integer is forwarded as an int. Trackers that accept only text turn it into a string
        // themselves.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.trackInteger(category, eventName, number);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void trackCustomEvent(final String category, final String eventName, final String extraMessage) {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.trackCustomEvent(category, eventName, extraMessage);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void trackCustomEvent(final String category, final String eventName, final String extraMessage, final Trackable trackable) {
        // The Trackable goes along with the event, so trackers that support custom dimensions can
        // read them from it.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.trackCustomEvent(category, eventName, extraMessage, trackable);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void trackInternalEvent(final String category, final String eventName, final String extraMessage) {
        // Broadcast like every other call. Among the trackers shown, only the internal tracker
        // stores these events; the Flurry and Google trackers ignore them.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.trackInternalEvent(category, eventName, extraMessage);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void trackAdError(final String bannerType, final String adUrl, final String errorCodeString) {
        // Ad failures go to every tracker. Among the trackers shown, only Flurry records them.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.trackAdError(bannerType, adUrl, errorCodeString);
                }
                return null;
            }
        };

        task.execute();
    }

    @Override
    public void trackAdEvent(final String bannerType, final String adUrl, final String eventName) {
        // Same fan-out as trackAdError, with an event name in place of an error code.
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                for (Tracker t : trackers) {
                    t.trackAdEvent(bannerType, adUrl, eventName);
                }
                return null;
            }
        };

        task.execute();
    }
}
