/*
 * Static helpers shared by the screens: a network check, opening another installed app or its
 * store page, dialogs for network errors, help and messages, a rating prompt, sharing and a
 * feedback email. The dialog helpers first call isContextAlive, so no dialog is built on a
 * destroyed or finishing Activity. Rating state lives in the "RatedInfo" preferences:
 * trackRunAndPromptRating counts runs and prompts on selected counts, and rateApp sets "israted",
 * which stops further prompts. Store links try the Play Store app, then a browser, then fall back
 * to a toast.
 */
package com.lornevo.instasave.helper;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.lornevo.instasave.R;
import com.lornevo.instasave.activity.HelpActivity;
import com.umeng.analytics.MobclickAgent;

public class AppUtils {

    /**
     * This method check if the device is connected to the internet or not
     *
     * @param context Current Context
     * @return True if connected or False otherwise
     */
    public static boolean isNetworkAvailable(Context context) {

        // A null context gives false instead of throwing.
        if (context != null) {
            ConnectivityManager connectivityManager
                    = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // This asks only whether an active network exists and is available. It does not test
            // that a connection is established or that a server can be reached.
            return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        }

        return false;
    }

    public static void openAppOrStore(Context context, String packageName) {

        PackageInfo packageInfo = null;
        try {
            // The lookup serves only as a presence check. The returned info is not used beyond its
            // null test.
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // A missing package throws NameNotFoundException, which leaves packageInfo null.
        if (packageInfo != null) {

            launchApp(context, packageName);
        } else {
            // Open in market
            Intent marketIntent = new Intent(Intent.ACTION_VIEW);
            marketIntent.setData(Uri.parse("market://details?id=" + packageName));
            // Restricting the intent to the Play Store package makes resolveActivity return null
            // when that app is absent, which leads to the browser fallback.
            marketIntent.setPackage("com.android.vending");

            // Checking resolveActivity first avoids ActivityNotFoundException when no app can
            // handle the intent.
            if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(marketIntent);
            } else {
                // Open in browser
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));

                if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(browserIntent);
                } else {
                    Toast.makeText(context, context.getResources().getString(R.string.store_fail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private static void launchApp(Context context, String packageName){
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null for a package with no launcher activity. In that
        // case nothing is started and no message is shown.
        Intent intent = pm.getLaunchIntentForPackage(packageName);
        if (intent != null && intent.getComponent() != null) {
            String activityClass = intent.getComponent().getClassName();
            Intent launchIntent = new Intent();
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context and puts the app
            // in its own task. The reset flag is the one a home-screen launch uses when bringing
            // an existing task forward.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.setComponent(new ComponentName(packageName, activityClass));
            context.startActivity(launchIntent);
        }
    }

    public static void showNetworkError(Context context) {

        if(isContextAlive(context)) {

            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.network_error))
                    .setMessage(context.getResources().getString(R.string.network_prompt))
                    .setPositiveButton(context.getResources().getString(R.string.dialog_ok), null)
                    .show();
        }

        // The analytics event is logged even when the dialog was skipped because the context was
        // not alive.
        MobclickAgent.onEvent(context, "dialog_network_error");
    }

    public static void showHelpDialog(final Context context) {

        if(isContextAlive(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.login_title))
                    .setMessage(context.getResources().getString(R.string.login_alert_message))
                    .setPositiveButton(context.getResources().getString(R.string.login_button_help), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            MobclickAgent.onEvent(context, "dialog_help_click");

                            Intent intent = new Intent(context, HelpActivity.class);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.login_button_cancel), null)
                    .show();
        }
    }

    /**
     * This uses the same buttons and help event as showHelpDialog, but shows the caller's message
     * under a fixed title.
     */
    public static void showMessageDialog(final Context context, String message) {

        if(isContextAlive(context)) {
            new AlertDialog.Builder(context)
                    .setTitle(context.getResources().getString(R.string.message_title))
                    .setMessage(message)
                    .setPositiveButton(context.getResources().getString(R.string.login_button_help), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                            MobclickAgent.onEvent(context, "dialog_help_click");

                            Intent intent = new Intent(context, HelpActivity.class);
                            context.startActivity(intent);
                        }
                    })
                    .setNegativeButton(context.getResources().getString(R.string.login_button_cancel), null)
                    .show();
        }
    }

    public static void openInstagram(Context context) {

        PackageInfo installedPackageInfo = null;

        try {
            // The same presence check as in openAppOrStore, except that a missing app gets a toast
            // instead of a store page.
            installedPackageInfo = context.getPackageManager().getPackageInfo("com.instagram.android", PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {

            e.printStackTrace();
        }

        if (installedPackageInfo != null) {

            launchApp(context, "com.instagram.android");
        } else {

            Toast.makeText(context, context.getResources().getString(R.string.instagram_not_installed), Toast.LENGTH_SHORT).show();
        }
    }

    // This method is used to check if we should display the rate dialog
    public static void trackRunAndPromptRating(Context context) {

        SharedPreferences preferences = context.getSharedPreferences("RatedInfo", Context.MODE_PRIVATE);
        // The count read is the value before this run is added. The first call reads 0 and stores
        // 1.
        int runTimes = preferences.getInt("runtimes", 0);
        preferences.edit().putInt("runtimes", runTimes + 1).apply();


        boolean isRated = preferences.getBoolean("israted", false);

        // Because of that offset, the prompt appears on the 3rd, 6th, 13th and 25th call unless
        // "israted" is set. After the 25th call it never appears again.
        if ((runTimes == 2 || runTimes == 5 || runTimes == 12 || runTimes == 24) && !isRated) {

            // Show the dialog
            showRatingDialog(context);
        }

    }

    public static void rateApp(Context context) {

        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=com.lornevo.instasave"));
        marketIntent.setPackage("com.android.vending");

        if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(marketIntent);
        } else {
            // Open in browser
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.lornevo.instasave"));

            if (browserIntent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(browserIntent);
            } else {

                Toast.makeText(context, context.getResources().getString(R.string.store_fail), Toast.LENGTH_SHORT).show();
            }
        }

        // Set as rated
        SharedPreferences preferences = context.getSharedPreferences("RatedInfo", Context.MODE_PRIVATE);
        // The rated flag is set after any attempt, even when neither the store nor a browser could
        // open and only the toast was shown.
        preferences.edit().putBoolean("israted", true).apply();
    }

    // This dialog is displayed if user has open app certain number of times
    private static void showRatingDialog(final Context context) {

        // The show event is logged before the dialog is built.
        MobclickAgent.onEvent(context, "review_dialog_show");

        AlertDialog dialog = new AlertDialog.Builder(context)
                .setView(R.layout.layout_rate_us)
                .setMessage(context.getResources().getString(R.string.rate_us_message))
                .setNeutralButton(context.getResources().getString(R.string.login_button_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        MobclickAgent.onEvent(context, "review_cancel_click");
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.feedback), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        AppUtils.sendFeedbackEmail(context);

                        MobclickAgent.onEvent(context, "review_feedback_click");
                    }
                })
                .setPositiveButton(context.getResources().getString(R.string.rate_now), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        rateApp(context);

                        MobclickAgent.onEvent(context, "review_rate_click");
                    }
                }).show();

        // Tapping outside no longer dismisses the dialog, but the back key still does. The chained
        // show() must come first, because AlertDialog creates its buttons only once it is shown,
        // which is what the colouring below needs.
        dialog.setCanceledOnTouchOutside(false);

        // Set colours
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setTextColor(Color.parseColor("#6F6F6F"));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.parseColor("#6F6F6F"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.parseColor("#388E3C"));
    }

    // Shares a link to the app
    public static void shareApp(Context context) {

        // Sends a plain-text message plus the store link through the system chooser.
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_message) + "\n" + "https://play.google.com/store/apps/details?id=com.lornevo.instasave");
        share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(Intent.createChooser(share,context.getResources().getString(R.string.share_title)));
    }

    // This is used when sending a feedback via email to developer
    public static void sendFeedbackEmail(Context context) {

        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Super Save Feedback");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@example.com"});
        // The selector limits the chooser to apps that handle mailto links. The ACTION_SEND intent
        // still carries the subject and recipient extras.
        emailIntent.setSelector( new Intent(Intent.ACTION_SENDTO).setData(Uri.parse("mailto:")) );
        context.startActivity(Intent.createChooser(emailIntent, context.getResources().getString(R.string.rating_feedback)));
    }

    /**
     * A null context counts as dead and any non-Activity context counts as alive. An Activity
     * counts as alive only when it is neither destroyed nor finishing.
     */
    private static boolean isContextAlive(Context context) {

        if(context == null) {

            return false;
        } else  if (context instanceof Activity) {

            Activity activity = (Activity) context;
            return !activity.isDestroyed() && !activity.isFinishing();
        }

        return true;
    }
}
