/*
 * Checks what happens at start and after: the two keypad pages, the banner's ad request, the
 * disclaimer dialog and the ad consent choice. The choices are stored in the MyAPP shared
 * preferences. The disclaimer is found as the latest dialog, which must be showing and must
 * contain the eula view. launch is called again inside tests to see how a second start uses what
 * the first one stored.
 */
package com.zenveto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Start, the info dialog, and ads and consent. */
public class StartTest extends AppTest {

    private SharedPreferences prefs() {
        return activity.getSharedPreferences("MyAPP", Context.MODE_PRIVATE);
    }

    private AdRequest banner(MainActivity shown) {
        return ((AdView) shown.findViewById(R.id.adView)).getLoadedRequest();
    }

    private static AlertDialog latestDisclaimer() {
        AlertDialog disclaimer = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(disclaimer.isShowing());
        assertNotNull(disclaimer.findViewById(R.id.eula));
        return disclaimer;
    }

    @Test
    public void firstLaunchShowsBothKeypadsTheBannerAndTheDisclaimerUntilAccepted() {
        ViewPager pager = activity.findViewById(R.id.container);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        View nko = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":0").getView();
        View latin = activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":1").getView();
        assertEquals(View.LAYOUT_DIRECTION_RTL, nko.getLayoutDirection());
        assertEquals(1, ((MyButton) nko.findViewById(R.id.dummy_button5)).getScript());
        // Page 0 is N'Ko, laid out right to left, with key script 1. Page 1 keeps script 0.
        assertEquals(0, ((MyButton) latin.findViewById(R.id.dummy_button5)).getScript());
        // The banner already has a request at start, before any consent is given.
        assertNotNull(banner(activity));

        latestDisclaimer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(17, prefs().getInt("app_build", 0));
        // Accepting the disclaimer stores build 17 under app_build and sets euzone.
        assertTrue(prefs().getBoolean("euzone", false));

        int shown = ShadowDialog.getShownDialogs().size();
        launch();
        // A second launch adds no dialog, so an accepted disclaimer stays closed.
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void infoShowsTheDisclaimerAndGdprSettingsOnlyInTheEuZone() {
        click(R.id.chooser);
        popupRow(R.id.info_row);
        // Without euzone, the info disclaimer hides its negative button.
        assertEquals(View.GONE, latestDisclaimer().getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

        prefs().edit().putBoolean("euzone", true).apply();
        click(R.id.chooser);
        popupRow(R.id.info_row);
        latestDisclaimer().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // With euzone set, the negative button opens a further alert dialog, the consent form.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void consentChoiceIsStoredAndPicksTheBannerRequest() {
        // The first request carries no AdMobAdapter extras.
        assertNull(banner(activity).getNetworkExtrasBundle(AdMobAdapter.class));
        latestDisclaimer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The consent form is a framework AlertDialog, unlike the androidx disclaimer. Its
        // negative button is the non-personalized option.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("NON_PERSONALIZED", prefs().getString("adPref", ""));
        // The choice is stored as NON_PERSONALIZED, and the banner reloads with npa set to 1.
        assertEquals("1", banner(activity).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // A fresh launch reads adPref and asks for non-personalized ads at once.
        assertEquals("1", banner(launch()).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }
}
