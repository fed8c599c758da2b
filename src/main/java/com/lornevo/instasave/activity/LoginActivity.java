/*
 * Runs the Instagram web login in a WebView that starts from an empty cookie store, and checks
 * each navigation for cookies holding both sessionid and ds_user_id. Once both values parse out,
 * they are saved to the "RatedInfo" preferences HomeActivity reads and copied into HomeActivity's
 * static login fields. The activity then finishes with RESULT_OK and hands back the clipboard
 * text, so HomeActivity can go on with the link.
 */
package com.lornevo.instasave.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.lornevo.instasave.R;
import com.lornevo.instasave.helper.LollipopWebView;
import com.umeng.analytics.MobclickAgent;

public class LoginActivity extends AppCompatActivity {
    private LollipopWebView webView;
    private ProgressBar progressBar;
    private Context context;


    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        context = this;
        webView = findViewById(R.id.web_login);
        progressBar = findViewById(R.id.pb_login);

        //取消所有cookies
        CookieManager cookieManager = CookieManager.getInstance();
        // Clearing every cookie first means an earlier session cannot pass the check before the
        // user signs in.
        cookieManager.removeAllCookies(null);
        cookieManager.removeSessionCookies(null);
        cookieManager.flush();

        WebSettings settings = webView.getSettings();
        //支持JavaScript
        settings.setJavaScriptEnabled(true);

        webView.setWebViewClient(new LoginWebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                //进度小于100时，显示加载进度条
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.GONE);
                    //加载完成100是，隐藏进度，显示webview
                } else if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.loadUrl("https://www.instagram.com/accounts/login/");
        MobclickAgent.onEvent(this, "instalogin_display_times");
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private class LoginWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //取出当前url的cookie
            String cookie = CookieManager.getInstance().getCookie(url);
            //判断是否是sessionId对应的ds_user_id
            if (isSessionCookie(cookie)) {
                //应用偏好设置获取editor
                SharedPreferences.Editor editor = getSharedPreferences("RatedInfo", Context.MODE_PRIVATE).edit();

                // The cookie header reads like "name=value; name=value"; each pair is trimmed and
                // split at '=', and only pairs with exactly two parts are used, so a value holding
                // '=' is skipped.
                String[] cookieParts = cookie.split(";");
                String sessionId = null, dsUserId = null;
                for (String part : cookieParts) {
                    String[] pairs = part.split(";");
                    for (String pair : pairs) {
                        //sessionid=...;csrftoken=...;rur=...;mid=...;ds_user_id=...
                        pair = pair.trim();
                        String[] keyValue = pair.split("=");

                        // startsWith also matches longer names that begin with "sessionid" or
                        // "ds_user_id".
                        if (pair.startsWith("sessionid") && keyValue.length == 2) {
                            sessionId = keyValue[1];
                        } else if (pair.startsWith("ds_user_id") && keyValue.length == 2) {
                            dsUserId = keyValue[1];
                        }
                    }
                }

                if (sessionId != null && dsUserId != null) {
                    // 偏好里存储两个字段
                    editor.putString("sessionid", sessionId);
                    editor.putString("ds_user_id", dsUserId);
                    editor.apply();

                    if (context instanceof Activity) {
                        // Store session Id and user Id in HomeActivity
                        HomeActivity.sessionId = sessionId;
                        HomeActivity.userId = dsUserId;
                        HomeActivity.loggedIn = true;

                        //获取剪切版的链接后打开页面，返回到HomeActivity
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = clipboard.getPrimaryClip();

                        // The url parameter is reused to carry the clipboard text, which is null
                        // when the clipboard has none.
                        url = null;
                        if (clip != null && clip.getItemAt(0).getText() != null)
                            url = clip.getItemAt(0).getText().toString();

                        Intent intent = new Intent();
                        setResult(RESULT_OK, intent);
                        intent.putExtra("login_clip", url);
                        ((Activity) context).finish();
                    }
                }

                // Logged whenever both names appear in the cookie, even if parsing did not yield
                // both values; the navigation is stopped in either case.
                MobclickAgent.onEvent(context, "instalogin_success_times");

                return true;
            }

            // Not YET logged in
            return false;
        }

        /**
         * @param cookie 当前网页的cookie
         * @return 是否是session Cookie，包含sessionid和ds_user_id
         */
        private boolean isSessionCookie(String cookie) {
            // A plain substring test on the whole cookie string; null or empty gives false.
            return !TextUtils.isEmpty(cookie) && cookie.contains("sessionid") && cookie.contains("ds_user_id");
        }
    }
}
