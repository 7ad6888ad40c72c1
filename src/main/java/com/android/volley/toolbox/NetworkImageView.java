/*
 * Shows an image fetched through Volley's ImageLoader, sized to the view at layout time.
 * setImageUrl stores the URL and loader and asks for a layout. onLayout then cancels, keeps or
 * replaces the request held in imageContainer, and the listener puts the bitmap, the default image
 * or the error image on screen. onDetachedFromWindow cancels that request and forgets it. A loader
 * must be set before any layout with a non-empty URL, or the get call dereferences null.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Loads the image URL through the image loader from onLayout, once the view has a size. The
 * default image is shown while waiting and the error image on failure; 0 means no resource.
 */
public class NetworkImageView
extends ImageView {
    // default image resource
    int defaultImageId;
    // pending image request
    private ImageLoader.ImageContainer imageContainer;
    private ImageLoader imageLoader;
    // image URL
    private String url;
    // error image resource
    int errorImageId;

    public NetworkImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /** Sets the image URL and loader; the image loads on the next layout pass. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.url = url;
        this.imageLoader = imageLoader;
        this.requestLayout();
    }

    public void setDefaultImageResId(int resId) {
        this.defaultImageId = resId;
    }

    public void setErrorImageResId(int resId) {
        this.errorImageId = resId;
    }

    /**
     * Used wherever no bitmap is available yet: with defaultImageId 0 the view is cleared rather
     * than left showing an earlier image.
     */
    private void setDefaultImageOrNull() {
        if (this.defaultImageId != 0) {
            this.setImageResource(this.defaultImageId);
            return;
        }
        this.setImageBitmap(null);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean wrapWidth;
        boolean wrapHeight;
        // super.onLayout runs first so that getWidth and getHeight below report the bounds of this
        // pass.
        super.onLayout(changed, left, top, right, bottom);
        int width = this.getWidth();
        int height = this.getHeight();
        ImageView.ScaleType scaleType = this.getScaleType();
        boolean wrapBoth = false;
        // Layout params can be null when none were set; both sides then count as fixed size.
        if (this.getLayoutParams() != null) {
            wrapWidth = this.getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapBoth = wrapWidth && wrapHeight;
        } else {
            wrapWidth = false;
            wrapHeight = false;
        }
        // A 0 by 0 view that is not wrap_content on both sides has not been sized yet, so the
        // request waits for a later layout. For example, a wrap width with a fixed height still
        // returns here when both read 0.
        if (width == 0 && height == 0 && !wrapBoth) {
            return;
        }
        // A null or empty URL drops any pending request and falls back to the default image.
        if (TextUtils.isEmpty(this.url)) {
            if (this.imageContainer != null) {
                this.imageContainer.cancelRequest();
                this.imageContainer = null;
            }
            this.setDefaultImageOrNull();
            return;
        }
        // When the pending request is for the current URL, keep it instead of issuing it again. A
        // different URL replaces it, with the default shown meanwhile.
        if (this.imageContainer != null && this.imageContainer.getRequestUrl() != null) {
            if (this.imageContainer.getRequestUrl().equals(this.url)) {
                return;
            }
            this.imageContainer.cancelRequest();
            this.setDefaultImageOrNull();
        }
        // wrap_content dimensions are requested unbounded
        if (wrapWidth) {
            width = 0;
        }
        if (wrapHeight) {
            height = 0;
        }
        this.imageContainer = this.imageLoader.get(this.url, new ImageLoader.ImageListener(){

            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                // With errorImageId 0, a failure leaves whatever image is currently shown.
                if (NetworkImageView.this.errorImageId != 0) {
                    NetworkImageView.this.setImageResource(NetworkImageView.this.errorImageId);
                }
            }

            @Override
            public final void onResponse(final ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // isImmediate marks a response delivered while get is still running. Posting it
                // defers the work until get has returned, imageContainer is assigned and this
                // layout pass is over. The nested call passes false so it is not posted again.
                if (isImmediate) {
                    NetworkImageView.this.post(new Runnable(){

                        @Override
                        public void run() {
                            onResponse(imageContainer, false);
                        }
                    });
                    return;
                }
                // A response without a bitmap shows the default image, or leaves the view as it is
                // when defaultImageId is 0.
                if (imageContainer.getBitmap() != null) {
                    NetworkImageView.this.setImageBitmap(imageContainer.getBitmap());
                    return;
                }
                if (NetworkImageView.this.defaultImageId != 0) {
                    NetworkImageView.this.setImageResource(NetworkImageView.this.defaultImageId);
                }
            }

        }, width, height, scaleType);
    }

    /**
     * Clearing imageContainer means a layout after reattaching finds no pending request for the
     * URL and issues a fresh one.
     */
    protected void onDetachedFromWindow() {
        if (this.imageContainer != null) {
            this.imageContainer.cancelRequest();
            this.setImageBitmap(null);
            this.imageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        this.invalidate();
    }

}
