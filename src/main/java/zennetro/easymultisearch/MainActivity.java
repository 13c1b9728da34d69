/*
 * Turns a typed or spoken query into a search on one of several engines and shows the results in
 * an embedded WebView. The spinner sets whichEngine, an index into searchEngines that is saved as
 * "which" in the "main" preferences. The keyboard action, the search button and the speech result
 * all build the same URL from that index and the URL-encoded query. The WebView client keeps
 * engine pages inside the app and hands other links to external apps. Back navigation walks the
 * WebView history until the next step would return to the bundled start page.
 */
package zennetro.easymultisearch;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    ProgressBar progressBar;
    RelativeLayout searchBarLayout;

    EditText inputText;
    ImageView searchButton;
    Spinner spinner;
    WebView webView;

    AdView adView;
    AdRequest adRequest;

    /**
     * Order must match R.array.spinner_se, since the spinner position is stored in whichEngine and
     * used as an index here. Each entry is a prefix the URL-encoded query is appended to.
     */
    String[] searchEngines = {
            "http://google.com/search?q=",
            "http://yandex.com/search/?text=",
            "http://www.baidu.com/s?wd=",
            "https://duckduckgo.com/?q=",
            "https://www.bing.com/search?q=",
            "http://ask.com/web?q=",
            "https://search.yahoo.com/search?p=",
            "http://search.aol.com/aol/search?q=",
            "http://search.wow.com/search?q=",
            "http://www.webcrawler.com/serp?q=",
            "http://www.info.com/search?qkw=",
            "http://www.search.com/web?q="};

    /**
     * Index shared by the spinner and searchEngines, 0 until the spinner listener restores the
     * saved value. All three search paths index the array with it directly, so it must stay below
     * searchEngines.length.
     */
    int whichEngine = 0;
    boolean isFirst = true;
    /**
     * When true, the search button starts speech recognition instead of searching the typed text.
     */
    boolean voiceSearch = false;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        searchBarLayout = findViewById(R.id.search_bar_layout);
        inputText = findViewById(R.id.edittext);
        assert inputText != null;
        inputText.setFocusableInTouchMode(true);
        inputText.requestFocus();
        // The keyboard request is posted 200 ms later instead of being made at once, so the focus
        // just requested can take effect before showSoftInput is called for the field.
        inputText.postDelayed(new Runnable() {

            public void run() {
                InputMethodManager keyboard = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(inputText, 0);
            }
        }, 200);
        progressBar = findViewById(R.id.progress_dialog);
        spinner = findViewById(R.id.spinner);
        searchButton = findViewById(R.id.button_search);
        webView = findViewById(R.id.webview);

        // Ad View
        adView = findViewById(R.id.adView);
        adRequest = new AdRequest.Builder().build();
        // Ads load only when the layout contains the ad view; otherwise the request is built but
        // never sent.
        if (adView != null)
            adView.loadAd(adRequest);

        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Search engine pages stay in the WebView, everything else opens externally
                if (url.startsWith("http://google") || url.startsWith("http://www.google") ||
                        url.startsWith("https://google") || url.startsWith("https://www.google") ||
                        url.startsWith("http://www.yandex") || url.startsWith("https://www.yandex")||
                        url.startsWith("http://yandex") || url.startsWith("https://yandex")||
                        url.startsWith("http://baidu") || url.startsWith("https://baidu") ||
                        url.startsWith("http://www.baidu") || url.startsWith("https://www.baidu") ||
                        url.startsWith("http://duckduckgo") || url.startsWith("https://duckduckgo")||
                        url.startsWith("http://www.duckduckgo") || url.startsWith("https://www.duckduckgo")||
                        url.startsWith("http://bing") || url.startsWith("https://bing")||
                        url.startsWith("http://www.bing") || url.startsWith("https://www.bing")||
                        url.contains("ask.com") || url.contains("http://search.aol") ||
                        url.contains("https://search.aol.com") || url.contains("http://search.wow") ||
                        url.contains("https://search.wow") || url.startsWith("https://search.yahoo") ||
                        url.startsWith("http://search.yahoo") || url.startsWith("https://www.webcrawler") ||
                        url.startsWith("http://www.webcrawler") || url.startsWith("https://www.info.c") ||
                        url.startsWith("http://www.info.c") || url.startsWith("https://www.search.c") ||
                        url.startsWith("http://www.search.c")){
                    // Returning false lets the WebView load the URL itself.
                    return false;
                }
                else {
                    try {
                        view.getContext().startActivity(
                                new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    }
                    catch (ActivityNotFoundException ex){
                        ex.printStackTrace();
                    }
                    // Returns true even when no app could open the link and the exception was only
                    // logged, so the WebView never loads such URLs itself.
                    return true;
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            // The bar is shown and updated on every report and hidden only at 100, so it is
            // visible while a page loads. For example, 40 shows a 40% bar and 100 hides it.
            public void onProgressChanged(WebView view, int progress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

        // The adapter's entries come from R.array.spinner_se, whose order must match searchEngines
        // because the selected position is used as the engine index.
        IconSpinnerAdapter adapter = new IconSpinnerAdapter(getApplicationContext(),
                R.id.weekofday, getResources().getStringArray(R.array.spinner_se));
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // This flag belongs to the listener and shadows the activity's field of the same name.
            // It is cleared after the first callback.
            boolean isFirst = true;
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // If the saved index differs from the current selection, setSelection causes a
                // later callback. That callback takes the else branch and stores the same index
                // again.
                if (isFirst) {
                    // First callback comes from the initial layout: restore the saved engine instead
                    SharedPreferences prefs = getApplicationContext()
                            .getSharedPreferences("main", Context.MODE_PRIVATE);
                    whichEngine = prefs.getInt("which", 0);
                    spinner.setSelection(whichEngine);
                    isFirst = false;
                } else {
                    // apply() writes the preference asynchronously, so the selection is kept
                    // across launches without blocking the UI thread.
                    whichEngine = position;
                    getApplicationContext().getSharedPreferences("main", Context.MODE_PRIVATE)
                            .edit()
                            .putInt("which", position)
                            .apply();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        inputText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this reads as DONE, or a non-null Enter key-down
                // event. The null check is needed because IME actions arrive with no KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_DONE || event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    InputMethodManager in = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    in.hideSoftInputFromWindow(v.getApplicationWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    String value = inputText.getText().toString();
                    // Uri.encode percent-encodes the query, so "a b&c" becomes "a%20b%26c" and
                    // cannot break the engine's query string.
                    webView.loadUrl(searchEngines[whichEngine] + Uri.encode(value));
                    return true;
                }
                return false;
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // In voice mode the typed text is ignored, and the search runs later in
                // onActivityResult.
                if(voiceSearch){
                    startVoiceRecognitionActivity();
                }
                else {
                    String value = inputText.getText().toString();
                    // An empty field does nothing, not even hiding the keyboard. The keyboard is
                    // hidden only after a search URL has been loaded.
                    if (!value.equals("")) {
                        webView.loadUrl(searchEngines[whichEngine] + Uri.encode(value));
                        if (v != null) {
                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        }
                    }
                }
            }
        });

        // Bundled start page. onBackPressed compares history entries against this exact URL to
        // decide when to leave the activity.
        webView.loadUrl("file:///android_asset/index.html");
    }

    private void requestNewInterstitial() {
        new PublisherAdRequest
                .Builder()
                .build();
    }

    /**
     * Uses request code 111, which onActivityResult checks before reading the speech results.
     */
    private void startVoiceRecognitionActivity()
    {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        try {
            // Throws ActivityNotFoundException when no speech recognizer is installed; the user
            // then sees a toast instead of a crash.
            startActivityForResult(intent, 111);
        }
        catch (ActivityNotFoundException ex){
            ex.printStackTrace();
            Toast.makeText(getApplicationContext(), getString(R.string.cant_find_voice), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // The list is a snapshot of the history, so it is read once here and not queried again
        // during navigation.
        WebBackForwardList backForwardList = webView.copyBackForwardList();
        int currentPos = backForwardList.getCurrentIndex();
        // canGoBack being true means the current index is at least 1, and && checks it first, so
        // currentPos - 1 is always a valid index. For example, with history [index.html, results]
        // and currentPos 1, entry 0 is the start page, so the activity finishes instead of going
        // back to it.
        if ((webView.canGoBack())
                && (!(backForwardList.getItemAtIndex(currentPos - 1).getUrl()
                        .equals("file:///android_asset/index.html")))) {
            webView.goBack();
        } else {
            finish();
        }
    }

    protected void onActivityResult(int requestCode, final int resultCode, Intent data)
    {
        // Cancelled or failed recognition is ignored. EXTRA_RESULTS lists the candidate
        // transcriptions with the most likely one first, which is why entry 0 is searched.
        if (requestCode == 111 && resultCode == RESULT_OK)
        {
            //================Collect the matching results into arraylist:
            ArrayList<String> extras = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            //================Search for the best match:
            webView.loadUrl(searchEngines[whichEngine] + Uri.encode(extras.get(0)));
        }
        // Called for every result, so request codes this method does not handle still reach the
        // superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
