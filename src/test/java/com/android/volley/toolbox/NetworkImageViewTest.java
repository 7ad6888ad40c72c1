/*
 * Checks that NetworkImageView shows a bitmap its ImageLoader already holds in cache. The view is
 * attached to an activity at 40x40, and the main looper is drained so the view is laid out before
 * the URL is set. The looper is drained again before the test reads the drawable back.
 */
package com.android.volley.toolbox;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NetworkImageViewTest {

    @Test
    public void setImageUrlShowsTheLoadersImage() {
        final Bitmap image = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Activity activity = Robolectric.setupActivity(Activity.class);
        // the image is in the loader's cache, so no request goes out
        ImageLoader loader = new ImageLoader(Volley.newRequestQueue(activity), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String key) {
                // Only keys ending in "/a.png" hit the cache; any other key misses, and the loader
                // would then go to the request queue.
                return key.endsWith("/a.png") ? image : null;
            }

            @Override
            public void putBitmap(String key, Bitmap bitmap) {
            }
        });
        NetworkImageView view = new NetworkImageView(activity, null, 0);
        activity.setContentView(view, new ViewGroup.LayoutParams(40, 40));
        // Drained before setImageUrl so the view is measured and laid out at its 40x40 size when
        // the URL arrives.
        shadowOf(Looper.getMainLooper()).idle();
        view.setImageUrl("http://localhost/a.png", loader);
        // Runs anything the view posted to the main thread before the drawable is read.
        shadowOf(Looper.getMainLooper()).idle();
        // assertSame checks identity, so the drawable must wrap the very bitmap the cache
        // returned.
        assertSame(image, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
