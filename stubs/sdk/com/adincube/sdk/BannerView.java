package com.adincube.sdk;

import android.content.Context;
import android.view.View;

/** Stand-in for the AdinCube SDK's banner view: an empty view that loads and shows no ad. */
public class BannerView extends View {
    public BannerView(Context context) {
        super(context);
    }
}
