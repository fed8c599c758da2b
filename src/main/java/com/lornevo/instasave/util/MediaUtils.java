/*
 * Pulls hashtags out of caption text into one space-separated string, and reads the default
 * display's density and pixel width through the window manager.
 */
package com.lornevo.instasave.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Caption and screen helpers shared by the viewers and the home list.
 */
public class MediaUtils {

    public static String extractTags(String str) {
        // After '#', a tag is one character, or two to thirty characters whose middle may hold
        // single dots but never two dots in a row; a dot never ends it.
        String patternStr = "(?:#)([\\p{L}0-9[\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee]_](?:(?:[\\p{L}0-9[\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee]_]|(?:\\.(?!\\.))){0,28}(?:[\\p{L}0-9[\\u20a0-\\u32ff\\ud83c\\udc00-\\ud83d\\udeff\\udbb9\\udce5-\\udbb9\\udcee]_]))?)";
        Pattern pattern = Pattern.compile(patternStr);

        StringBuilder sb = new StringBuilder();
        if (str != null) {
            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                // group(0) keeps the leading '#', so "#a and #b" yields "#a #b " with a trailing
                // space.
                sb.append(matcher.group(0));
                sb.append(" ");
            }

            String res = sb.toString();
            // Null input and text with no tag both return null, never an empty string.
            if (res.length() > 0) {
                return res;
            } else {
                return null;
            }
        }

        return null;
    }

    public static float getDensity(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // The density converts dp to pixels, so 2.0 turns 48dp into 96px.
        return displayMetrics.density;

    }

    /**
     * Width of the default display in pixels.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels;
    }
}
