package com.android.volley.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * Loads image URL a through loader d from onLayout, once the view has a size. Default image b is
 * shown while waiting and error image c on failure; 0 means no resource.
 */
public class NetworkImageView
extends ImageView {
    // default image resource
    int b;
    // pending image request
    private ImageLoader.ImageContainer e;
    private ImageLoader d;
    // image URL
    private String a;
    // error image resource
    int c;

    public NetworkImageView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /** Sets the image URL a and loader d; the image loads on the next layout pass. */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        this.a = url;
        this.d = imageLoader;
        this.requestLayout();
    }

    public void setDefaultImageResId(int resId) {
        this.b = resId;
    }

    public void setErrorImageResId(int resId) {
        this.c = resId;
    }

    /**
     * A default of 0 clears the bitmap instead of leaving the previous image showing.
     */
    private void a() {
        if (this.b != 0) {
            this.setImageResource(this.b);
            return;
        }
        this.setImageBitmap(null);
    }

    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        boolean wrapWidth;
        boolean wrapHeight;
        super.onLayout(changed, left, top, right, bottom);
        int width = this.getWidth();
        int height = this.getHeight();
        ImageView.ScaleType scaleType = this.getScaleType();
        boolean wrapBoth = false;
        if (this.getLayoutParams() != null) {
            wrapWidth = this.getLayoutParams().width == -2;
            wrapHeight = this.getLayoutParams().height == -2;
            wrapBoth = wrapWidth && wrapHeight;
        } else {
            wrapWidth = false;
            wrapHeight = false;
        }
        // With no size, and not wrap_content on both axes, there is nothing to size the request
        // by, so wait for a later layout pass.
        if (width == 0 && height == 0 && !wrapBoth) {
            return;
        }
        if (TextUtils.isEmpty(this.a)) {
            if (this.e != null) {
                this.e.cancelRequest();
                this.e = null;
            }
            this.a();
            return;
        }
        // When the request URL of e equals the current URL, keep the pending request instead of issuing it again. A
        // different URL replaces it, with the default shown meanwhile.
        if (this.e != null && this.e.getRequestUrl() != null) {
            if (this.e.getRequestUrl().equals(this.a)) {
                return;
            }
            this.e.cancelRequest();
            this.a();
        }
        // wrap_content dimensions are requested unbounded
        if (wrapWidth) {
            width = 0;
        }
        if (wrapHeight) {
            height = 0;
        }
        final boolean deferImmediate = true;
        this.e = this.d.get(this.a, new ImageLoader.ImageListener(){

            @Override
            public final void onErrorResponse(VolleyError volleyError) {
                if (NetworkImageView.this.c != 0) {
                    NetworkImageView.this.setImageResource(NetworkImageView.this.c);
                }
            }

            @Override
            public final void onResponse(final ImageLoader.ImageContainer imageContainer, boolean isImmediate) {
                // A response delivered inside get() arrives during this layout pass, so setting
                // the image is posted to run after it.
                if (isImmediate && deferImmediate) {
                    NetworkImageView.this.post(new Runnable(){

                        @Override
                        public void run() {
                            onResponse(imageContainer, false);
                        }
                    });
                    return;
                }
                // No bitmap yet means the image is still on its way, so show the default.
                if (imageContainer.getBitmap() != null) {
                    NetworkImageView.this.setImageBitmap(imageContainer.getBitmap());
                    return;
                }
                if (NetworkImageView.this.b != 0) {
                    NetworkImageView.this.setImageResource(NetworkImageView.this.b);
                }
            }

        }, width, height, scaleType);
    }

    protected void onDetachedFromWindow() {
        // Dropping the request and bitmap on detach keeps a detached view from holding the image.
        if (this.e != null) {
            this.e.cancelRequest();
            this.setImageBitmap(null);
            this.e = null;
        }
        super.onDetachedFromWindow();
    }

    protected void drawableStateChanged() {
        super.drawableStateChanged();
        this.invalidate();
    }

}
