/*
 * Robolectric tests of image galleries. They cover the grid reached from an article's image tap or
 * from a gallery item, the swipe view opened from a grid cell, image loading across a swipe, and
 * the gallery's share text. Helpers pick the fragment currently shown by its user-visible hint and
 * poll until grids and views settle, because loading and syncs run asynchronously. The image
 * loader is a shared singleton, so the test that pauses it resumes it in a finally block.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.fragment.ImageGalleryGridFragment;
import com.lee.news.fragment.ImageGallerySwipeFragment;
import com.lee.news.fragment.ImageViewFragment;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Galleries: the grid of an article's images or of a gallery item, and the swipe view it opens. */
@RunWith(RobolectricTestRunner.class)
public class ImageSwipeViewActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Returns the first fragment of the given type whose user-visible hint is set, which marks the
     * pager's current page. When none matches it throws an AssertionError naming the type, so the
     * test fails with a readable message.
     */
    private static <T extends Fragment> T shown(List<Fragment> fragments, Class<T> type) {
        for (Fragment fragment : fragments) {
            if (type.isInstance(fragment) && fragment.getUserVisibleHint()) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /** The shown gallery grid, once its thumbnails have loaded; a sync landing meanwhile rebuilds the pages. */
    private static GridView grid(FragmentActivity activity, final int cells) {
        // The grid is looked up anew on each poll and again on return, so a view from replaced
        // pages is never kept.
        TestSupport.waitFor(() -> grid(activity).getAdapter().getCount() == cells);
        return grid(activity);
    }

    /**
     * Goes through the fragment manager on every call instead of caching, then finds the grid view
     * by id.
     */
    private static GridView grid(FragmentActivity activity) {
        ImageGalleryGridFragment gallery = shown(activity.getSupportFragmentManager().getFragments(),
                ImageGalleryGridFragment.class);
        return (GridView) gallery.getView().findViewById(R.id.gallery_grid_view);
    }

    @Test
    public void articleImageTapOpensTheArticlesGallery() throws Exception {
        ContentUriPagerActivity pager = ContentUriPagerActivityTest.openFromNewsList("art-budget-vote");
        ContentUriPagerActivityTest.articleFile(pager, "art-budget-vote");
        // Calls the page script's image handler, as a tap on an article image would.
        ContentUriPagerActivityTest.callPageScript(pager, "onImageClick");

        Intent intent = shadowOf(pager).getNextStartedActivity();
        ContentPagerActivity gallery = Robolectric.buildActivity(ContentPagerActivity.class, intent).setup().get();
        // One cell, because the article has a single image.
        GridView grid = grid(gallery, 1);
        // The headline sits in the grid's parent, which holds the header above the cells.
        View header = (View) grid.getParent();
        assertEquals("Legislature passes state budget",
                ((TextView) header.findViewById(R.id.contentHeadline)).getText().toString());
    }

    /** Taps the second cell of the gallery's grid and opens the swipe view it starts. */
    private static ImageGallerySwipeFragment swipeViewAtTheSecondImage() {
        ContentUriPagerActivity pager = ContentUriPagerActivityTest.openFromNewsList("gal-state-fair");
        // The gallery item has three images, so the grid must show three cells before the tap.
        GridView grid = grid(pager, 3);
        // Position 1 is the second image; its view is built straight from the adapter because the
        // click only needs a view to pass.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, grid.getAdapter().getItemId(1));

        Intent intent = shadowOf(pager).getNextStartedActivity();
        ImageSwipeViewActivity swipe = Robolectric.buildActivity(ImageSwipeViewActivity.class, intent).setup().get();
        final ImageGallerySwipeFragment images = (ImageGallerySwipeFragment) swipe.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        final TextView position = (TextView) images.getView().findViewById(R.id.position_text_view);
        // The position text is one-based, so "2 of 3" confirms the swipe view opened on index 1.
        TestSupport.waitFor(() -> "2 of 3".equals(position.getText().toString()));
        return images;
    }

    @Test
    public void gridTapOpensTheSwipeViewAtThatImage() {
        ImageGallerySwipeFragment images = swipeViewAtTheSecondImage();
        // The swipe fragment keeps its image pages in its child fragment manager, not in the
        // activity's.
        ImageViewFragment image = shown(images.getChildFragmentManager().getFragments(), ImageViewFragment.class);
        final View view = image.getView();
        final ImageView photo = (ImageView) view.findViewById(R.id.image_view);
        // The photo counts as shown only once it is visible and holds a drawable, which happens
        // after its load completes.
        TestSupport.waitFor(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);
        assertEquals("Crowds on the Grand Concourse.", ((TextView) view.findViewById(R.id.caption)).getText().toString());
    }

    @Test
    public void anImageLeftWhileLoadingLoadsWhenSwipedBackTo() {
        // Held downloads wait until resumed, so the swipe away comes while the image is loading.
        ImageLoader.getInstance().clearMemoryCache();
        // The memory cache is emptied first, so the image cannot come from an earlier test's load
        // and bypass the paused download.
        ImageLoader.getInstance().pause();
        try {
            ImageGallerySwipeFragment images = swipeViewAtTheSecondImage();
            final View view = shown(images.getChildFragmentManager().getFragments(), ImageViewFragment.class).getView();
            final TextView caption = (TextView) view.findViewById(R.id.caption);
            TestSupport.waitFor(() -> "Crowds on the Grand Concourse.".equals(caption.getText().toString()));

            ViewPager vp = (ViewPager) images.getView().findViewById(R.id.pager);
            // Moving to the third page and back leaves the second image's page and returns to it
            // while its download is still held.
            vp.setCurrentItem(2);
            vp.setCurrentItem(1);
            // Loading resumes only after the swipe back, so the image has to load on the
            // returned-to page.
            ImageLoader.getInstance().resume();
            final ImageView photo = (ImageView) view.findViewById(R.id.image_view);
            TestSupport.waitFor(() -> photo.getVisibility() == View.VISIBLE && photo.getDrawable() != null);
        } finally {
            // Resumes again in finally, so a failure cannot leave the shared loader paused for
            // later tests.
            ImageLoader.getInstance().resume();
        }
    }

    @Test
    public void galleryShareOffersTitleAndUrl() {
        // A share target is installed before sharing so the share intent has an activity to
        // resolve to.
        ContentUriPagerActivityTest.installShareTarget();
        ContentUriPagerActivity pager = ContentUriPagerActivityTest.openFromNewsList("gal-state-fair");
        // Waits for the three cells so the gallery item is loaded before the share.
        grid(pager, 3);
        Intent shared = ContentUriPagerActivityTest.share(pager);
        // The share text is the title, a space, then the item's URL.
        assertEquals("Photos: State Fair opening day http://www.newssite.example/news/gal-state-fair.html",
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }
}
