/*
 * Renders an interstitial ad's HTML in a WebView and sends its clicks back to the owning
 * InterstitialAd. The constructor turns on JavaScript, installs the client, loads the normalized
 * markup and then reports the show through adShow. When the ad has a click URL, taps reach it
 * through onTouch. Otherwise the client opens any navigation whose URL contains "click" outside
 * the view and counts it as a click. Every path reads mInterstitialAd, which the constructor sets
 * before anything can call back.
 */
package co.welvito.ads.rtb;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;

public class HtmlAdView extends WebView implements View.OnTouchListener, IAdView {

    private InterstitialAd mInterstitialAd;

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // getUrl needs API 21, so older devices skip to the default here; the String overload
            // below does the same matching for them.
            if (Build.VERSION.SDK_INT >= 21) {
                Uri url = request.getUrl();
                String clickUrl = mInterstitialAd.getAd().getClickUrl();
                // The exact click URL is consumed without loading or counting it; taps on the view
                // reach it through onTouch instead.
                if (clickUrl != null && url.toString().equals(clickUrl)) {
                    return true;
                } else if (url.toString().contains("click")) {
                    mInterstitialAd.openClickUrl(url.toString());
                    mInterstitialAd.click();
                    return true;
                }
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String clickUrl = mInterstitialAd.getAd().getClickUrl();
            if (clickUrl != null && url.equals(clickUrl)) {
                return true;
            } else if (url.contains("click")) {
                mInterstitialAd.openClickUrl(url);
                mInterstitialAd.click();
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // This runs after every page finishes, so pages the ad navigates to also have their
            // body padding and margin cleared.
            if (mInterstitialAd.getAd().getZeroOffsets()) {
                HtmlAdView.this.loadUrl("javascript:document.body.style.padding=0;document.body.style.margin=0;");
            }
        }

    };

    public HtmlAdView(@NonNull Context context, InterstitialAd interstitialAd) {
        super(context);

        mInterstitialAd = interstitialAd;
        getSettings().setJavaScriptEnabled(true);

        // With a click URL set, every ACTION_DOWN anywhere on the view opens that URL.
        if (mInterstitialAd.getAd().getClickUrl() != null) {
            this.setOnTouchListener(this);
        }

        this.setWebViewClient(mWebViewClient);

        String html = getNormalizedHtml(mInterstitialAd.getAd().getHTML());

        String adomain = mInterstitialAd.getAd().getAdomain();
        // The ad domain serves as base URL so relative links in the markup resolve against it.
        // Without one the markup goes in base64, since loadData would read "#" and "%" in plain
        // markup as URL syntax.
        if (adomain != null)
            this.loadDataWithBaseURL(adomain, html, "text/html", "UTF-8", null);
        else
            this.loadData(Base64.encodeToString(html.getBytes(), Base64.NO_WRAP), "text/html", "base64");

        mInterstitialAd.adShow();
    }

    /**
     * The prefix test is trimmed and case-sensitive: "  <html>..." passes unchanged, while "<img
     * src=a.png>" or a lowercase "<!doctype" is wrapped in a bare html/body shell. html must be
     * non-null.
     */
    static String getNormalizedHtml(String html) {
        boolean isHtml = (html.trim().startsWith("<!DOCTYPE") || html.trim().startsWith("<html"));
        if (!isHtml) {
            html = String.format("<html><head></head><body>%s</body></html>", html);
        }
        return html;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only the press is handled and consumed; later move and up events return false.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            String clickUrl = mInterstitialAd.getAd().getClickUrl();
            if (clickUrl != null) {
                mInterstitialAd.openClickUrl(clickUrl);
                mInterstitialAd.click();
                return true;
            }
        }
        return false;
    }

}
