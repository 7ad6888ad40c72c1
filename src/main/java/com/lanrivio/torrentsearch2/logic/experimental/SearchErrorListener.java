/*
 * Volley error callback for the service's search request: it prints the error and broadcasts a
 * null list, the same failure signal the service sends when building the request throws.
 */
package com.lanrivio.torrentsearch2.logic.experimental;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class SearchErrorListener implements Response.ErrorListener {

    final LogicIntentService2 service;

    SearchErrorListener(LogicIntentService2 service) {
        this.service = service;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        error.printStackTrace();
        service.broadcastResults(null);
    }
}
