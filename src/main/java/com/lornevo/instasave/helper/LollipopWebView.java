/*
 * A WebView whose constructors all pass their context through createContext. On API 21 and 22 (at
 * least Lollipop but below M), createContext replaces that context with one built from a new,
 * empty Configuration; on other API levels the given context is used unchanged. The two-argument
 * constructor is the one layout inflation calls, so this class can stand in for WebView in XML.
 */
package com.lornevo.instasave.helper;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class LollipopWebView extends WebView {
    static private Context createContext(Context context) {
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= Build.VERSION_CODES.LOLLIPOP &&
                apiLevel < Build.VERSION_CODES.M) {
            // createConfigurationContext returns a context whose resources use the given
            // configuration. Here that configuration is a fresh instance rather than a copy of the
            // current one.
            return context.createConfigurationContext(new Configuration());
        } else {
            return context;
        }
    }

    public LollipopWebView(Context context) {
        super(createContext(context));
    }

    public LollipopWebView(Context context, AttributeSet attrs) {
        super(createContext(context), attrs);
    }

    public LollipopWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(createContext(context), attrs, defStyleAttr);
    }

    /**
     * The four-argument WebView constructor exists only from API 21, which this annotation marks.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LollipopWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(createContext(context), attrs, defStyleAttr, defStyleRes);
    }
}
