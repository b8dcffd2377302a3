/*
 * Checks under Robolectric where the first screens send the user: the splash's delayed hop and its
 * button, LetsSnag's choice between map and login by the IsLogin flag in MyPref, and the login
 * screen's welcome styling, name checks and stored flag. Navigation is observed only through the
 * intents an activity starts, read one at a time by next. The flag is written with setLogin before
 * the activity is built.
 */
package com.talsarix.snagbag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.Spanned;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talsarix.snagbag.utilities.CustomTypefaceSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The splash screen, the entry screen and login.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryFlowTest {

    /**
     * Uses commit rather than apply so the flag is written synchronously, before the next activity
     * is built and reads it during setup.
     */
    private static void setLogin(String value) {
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", Context.MODE_PRIVATE)
                .edit().putString("IsLogin", value).commit();
    }

    private static String next(Activity activity) {
        // Taking the intent removes it from the recorded queue, so each call returns the next
        // started screen, or null when none is left.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void splashShowsTitleThenOpensLetsSnagAfterTwoSeconds() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        assertEquals("SnagBag", ((TextView) splash.findViewById(R.id.txtSnag)).getText().toString());
        // Nothing starts until the main looper's clock is moved on two seconds.
        assertNull(next(splash));
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(LetsSnagActivity.class.getName(), next(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashTapRoutesByLoginFlagAndTheDelayedStepOpensNothingMore() {
        setLogin("login");
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        // With the flag set to "login", the tap goes straight to the map screen.
        splash.findViewById(R.id.btnLetsSnag).performClick();
        assertEquals(MapsActivity.class.getName(), next(splash));
        // The delayed hop scheduled at start must not open a second screen after the tap has
        // already moved on.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(next(splash));

        // A splash taken through its whole lifecycle to destroy before the delay passes is
        // expected to start nothing.
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().pause().stop().destroy().get();
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertNull(next(left));
    }

    @Test
    public void letsSnagRoutesToMapWhenLoggedInAndToLoginOtherwise() {
        // No flag has been written in this test, so the user counts as logged out.
        LetsSnagActivity loggedOut = Robolectric.setupActivity(LetsSnagActivity.class);
        loggedOut.findViewById(R.id.btnLetsSnag).performClick();
        assertEquals(LoginActivity.class.getName(), next(loggedOut));

        setLogin("login");
        LetsSnagActivity loggedIn = Robolectric.setupActivity(LetsSnagActivity.class);
        loggedIn.findViewById(R.id.btnLetsSnag).performClick();
        assertEquals(MapsActivity.class.getName(), next(loggedIn));
        assertTrue(loggedIn.isFinishing());
    }

    @Test
    public void loginShowsWelcomeWithTheLastTenCharactersBold() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Spanned text = (Spanned) ((TextView) login.findViewById(R.id.tvWC)).getText();
        String wc = login.getString(R.string.login_wc);
        assertEquals(wc, text.toString());
        // The bold span is the one overlapping the last five characters and the regular span
        // overlaps the first five. For a 30-character text the regular span is expected over 0 to
        // 20 and the bold one to start at 20.
        CustomTypefaceSpan[] bold = text.getSpans(wc.length() - 5, wc.length(), CustomTypefaceSpan.class);
        CustomTypefaceSpan[] regular = text.getSpans(0, 5, CustomTypefaceSpan.class);
        assertEquals(wc.length() - 10, text.getSpanStart(bold[bold.length - 1]));
        assertEquals(0, text.getSpanStart(regular[0]));
        assertEquals(wc.length() - 10, text.getSpanEnd(regular[0]));
    }

    @Test
    public void loginRejectsEmptyNameAndNameWithoutSnag() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        Button button = login.findViewById(R.id.btnLogin);
        button.performClick();
        assertEquals("User name can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.etUserName)).setText("Bob");
        button.performClick();
        assertEquals(" Username must containSnag word", ShadowToast.getTextOfLatestToast());
        assertNull(next(login));
    }

    @Test
    public void loginWithSnagInAnyCaseStoresFlagAndOpensOath() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etUserName)).setText("MySNAGger");
        // The name has "SNAG" only in capitals, so the snag check must ignore case.
        login.findViewById(R.id.btnLogin).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(SnagOathActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("MySNAGger", intent.getStringExtra("signedName"));
        assertEquals("login", login.getSharedPreferences("MyPref", Context.MODE_PRIVATE).getString("IsLogin", ""));
    }
}
