/*
 * Lets the provider row ask its screen to offer switching concurrent search off.
 */
package com.lanrivio.torrentsearch2;

/**
 * Told when the provider row is clicked while it looks disabled (concurrent search is on).
 */
public interface ProviderDisabledCallback {
    void showReenableSearchDialog();
}
