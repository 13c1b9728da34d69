/*
 * Drives MainActivity under Robolectric and checks it through shadows: the WebView's last loaded
 * URL, the soft keyboard state, started intents, toasts and the WebView clients. Before each test,
 * launch() gives a freshly set-up activity, and search() types text and clicks the button. Most
 * checks compare URLs against the start page or the Google prefix. Some need the main looper clock
 * advanced, because the keyboard request is not made at once.
 */
package zennetro.easymultisearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page shown after launch, which stays loaded when a search is refused or cancelled.
     */
    static final String START = "file:///android_asset/index.html";
    /**
     * The prefix the tests expect when no other engine has been chosen.
     */
    static final String GOOGLE = "http://google.com/search?q=";

    MainActivity activity;

    @Before
    public void launch() {
        // setup() runs create, start and resume and makes the window visible, so focus and the
        // first load are in place. Also called mid-test to relaunch.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    String lastUrl() {
        // The shadow records the URL of the last loadUrl call, so this shows what the activity
        // asked for.
        return shadowOf(activity.webView).getLastLoadedUrl();
    }

    /**
     * The shadow tracks show and hide requests, not a real keyboard window.
     */
    boolean keyboardShown() {
        return shadowOf((InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE))
                .isSoftInputVisible();
    }

    void search(String text) {
        activity.inputText.setText(text);
        activity.searchButton.performClick();
    }

    @Test
    public void launchShowsStartPageAndAsksForKeyboard() {
        assertEquals(START, lastUrl());
        assertFalse(activity.getSupportActionBar().isShowing());
        assertTrue(activity.inputText.hasFocus());
        assertNotNull(activity.adView);
        // The keyboard is not shown at launch, only after the clock moves 200 ms, so the request
        // is posted with a delay of at most that.
        assertFalse(keyboardShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(keyboardShown());
    }

    @Test
    public void chosenEngineIsListedSavedAndRestored() {
        // Position 3 must read DuckDuckGo and have an icon, so the adapter's strings, icons and
        // searchEngines share one order.
        IconSpinnerAdapter adapter = (IconSpinnerAdapter) activity.spinner.getAdapter();
        assertEquals(activity.searchEngines.length, adapter.getCount());
        TextView row = (TextView) adapter.getDropDownView(3, null, activity.spinner);
        assertEquals("DuckDuckGo", row.getText().toString());
        assertNotNull(row.getCompoundDrawables()[0]);

        activity.spinner.setSelection(3);
        // Spinner selection callbacks are posted to the looper, so idle before finishing to let
        // the choice be stored.
        shadowOf(Looper.getMainLooper()).idle();
        activity.finish();

        // The new activity must read back position 3 and search with that engine's prefix.
        launch();
        assertEquals(3, activity.spinner.getSelectedItemPosition());
        search("cats");
        assertEquals("https://duckduckgo.com/?q=cats", lastUrl());
    }

    @Test
    public void searchButtonLoadsPrefixAndTextButNotAnEmptyField() {
        // Move past the delayed keyboard request, so the empty search can be seen to leave the
        // keyboard shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // Empty text loads nothing and keeps the keyboard. Non-empty text loads and hides it.
        search("");
        assertEquals(START, lastUrl());
        assertTrue(keyboardShown());

        search("cats");
        assertEquals(GOOGLE + "cats", lastUrl());
        assertFalse(keyboardShown());

        search("a&b c#");
        // Spaces become %20, not '+', and '&' and '#' are encoded: 'a&b c#' gives a%26b%20c%23.
        assertEquals(GOOGLE + "a%26b%20c%23", lastUrl());
    }

    @Test
    public void keyboardDoneAndEnterSearch() {
        activity.inputText.setText("cats");
        // Both the IME Done action and a hardware Enter key-down must start the same search.
        activity.inputText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(GOOGLE + "cats", lastUrl());

        activity.inputText.setText("dogs");
        activity.inputText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(GOOGLE + "dogs", lastUrl());

        activity.inputText.setText("1+1=2%");
        activity.inputText.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // '1+1=2%' gives 1%2B1%3D2%25, so a plus sign is encoded and never read as a space.
        assertEquals(GOOGLE + "1%2B1%3D2%25", lastUrl());
    }

    @Test
    public void voiceSearchAsksForSpeechAndSearchesFirstMatch() {
        // Setting the field directly makes the button start speech recognition instead of a text
        // search.
        activity.voiceSearch = true;
        activity.searchButton.performClick();
        ShadowActivity.IntentForResult request =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, request.intent.getAction());
        assertEquals(111, request.requestCode);

        // A cancelled result loads nothing, and the URL stays on the start page.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(START, lastUrl());

        Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("cats", "hats")));
        // With several matches, only the first, cats, is searched.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        assertEquals(GOOGLE + "cats", lastUrl());
    }

    @Test
    public void voiceSearchWithoutSpeechAppShowsToast() {
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, as
        // on a device without a speech app. The activity must catch this and show the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.voiceSearch = true;
        activity.searchButton.performClick();
        assertEquals(activity.getString(R.string.cant_find_voice), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void engineLinksStayAndOtherLinksOpenOutside() {
        WebView webView = activity.webView;
        // Each engine prefix followed by a query stays in the WebView (false) and starts no
        // outside activity.
        for (String engine : activity.searchEngines) {
            assertFalse(engine, shadowOf(webView).getWebViewClient()
                    .shouldOverrideUrlLoading(webView, engine + "cats"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Any other link is taken by the app (true) and opened with ACTION_VIEW.
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "https://example.org/cats"));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://example.org/cats"), opened.getData());

        // With no app for the scheme, starting fails, yet the link must still be reported as
        // handled, with no exception escaping.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(shadowOf(webView).getWebViewClient()
                .shouldOverrideUrlLoading(webView, "unknown:cats"));
    }

    @Test
    public void progressBarShowsWhileLoadingAndHidesAt100() {
        // Below 100 the bar is shown and mirrors the value. At 100 it becomes INVISIBLE, so it
        // keeps its layout space.
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 40);
        assertEquals(View.VISIBLE, activity.progressBar.getVisibility());
        assertEquals(40, activity.progressBar.getProgress());
        shadowOf(activity.webView).getWebChromeClient().onProgressChanged(activity.webView, 100);
        assertEquals(View.INVISIBLE, activity.progressBar.getVisibility());
    }

    @Test
    public void backStepsThroughResultsButNotToStartPage() {
        // Robolectric's WebView keeps no history of its own: record the pages as a WebView would.
        for (String url : new String[] {START, GOOGLE + "cats", GOOGLE + "dogs"}) {
            // After three entries the current index is 2, with the start page at index 0.
            shadowOf(activity.webView).pushEntryToHistory(url);
        }
        // The first back goes from dogs to cats and keeps the activity open.
        activity.onBackPressed();
        assertEquals(GOOGLE + "cats", activity.webView.getUrl());
        assertFalse(activity.isFinishing());

        // From cats, going back would reach the start page, so the activity finishes instead and
        // the URL stays on cats.
        activity.onBackPressed();
        assertEquals(GOOGLE + "cats", activity.webView.getUrl());
        assertTrue(activity.isFinishing());
    }
}
