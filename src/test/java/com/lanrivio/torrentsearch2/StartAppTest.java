/*
 * Launches the app end to end against StubBackend, using the package's launcher intent. On a first
 * run a ProgressDialog shows while providers are configured, and then MainActivity is recreated.
 * The test waits for the new instance and checks that the input and FAB are visible while the
 * progress bar is not. It then prints the server URL, the provider count and the visible view
 * tree. The server is stopped in finally so a failed assertion does not leave it running.
 */
package com.lanrivio.torrentsearch2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.support.design.widget.TextInputLayout;
import android.widget.TextView;

import com.lanrivio.torrentsearch2.activities.MainActivity;
import com.lanrivio.torrentsearch2.logic.StubBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the program here (README: mvn -B test -Dtest=StartAppTest): the stand-in server on a free
 * loopback port, MainActivity launched as the launcher does; on this first run provider setup
 * runs behind its dialog and the screen is recreated ready to search. Prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void start() throws Exception {
        StubBackend backend = new StubBackend();
        try {
            Context context = StubBackend.context();
            ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class,
                    context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup();
            // The first dialog shown is the setup ProgressDialog; its message identifies it.
            ProgressDialog setup = (ProgressDialog) ShadowDialog.getShownDialogs().get(0);
            assertEquals(context.getString(R.string.configuring_search_providers_message), shadowOf(setup).getMessage());
            // The dialog's context wraps the activity that showed it, so unwrapping it yields the
            // first MainActivity instance to compare against.
            Activity first = (Activity) ((ContextWrapper) setup.getContext()).getBaseContext();
            // Polls until the controller holds a different instance, meaning the screen was
            // recreated after setup.
            StubBackend.await(() -> app.get() != first);
            MainActivity main = app.get();
            // The old instance is destroyed and the setup dialog closed, and no second dialog was
            // ever shown.
            assertTrue(first.isDestroyed() && !setup.isShowing() && ShadowDialog.getShownDialogs().size() == 1);
            TextView input = main.findViewById(R.id.edtInputDomain);
            assertTrue(input.isShown() && input.getText().length() == 0 && main.findViewById(R.id.myFAB).isShown());
            assertTrue(!main.findViewById(R.id.progressBarMain).isShown());
            System.out.println("Stand-in server: " + backend.url() + "; providers: " + ApiConfig.getConfig(main).getJSONArray("providers").length());
            System.out.println("MainActivity shows:");
            print(main.getWindow().getDecorView(), "  ");
            // Tears the screen down before finally stops the server.
            app.pause().stop().destroy();
        } finally {
            backend.server.stop(0);
        }
    }

    /** The visible views, with their id, text or hint. */
    private static void print(View view, String indent) {
        // A view that is INVISIBLE or GONE is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only positive ids are looked up, so views with NO_ID (-1) print just their class name,
        // e.g. "  FrameLayout" versus "  TextView #edtInputDomain".
        String line = indent + view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "");
        if (view instanceof TextView) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        if (view instanceof TextInputLayout) {
            line += " hint \"" + ((TextInputLayout) view).getHint() + "\"";
        }
        System.out.println(line);
        // The instanceof test runs before the cast, so leaf views loop zero times; children print
        // two spaces deeper.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
