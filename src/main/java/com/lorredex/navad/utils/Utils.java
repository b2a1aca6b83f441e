package com.lorredex.navad.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorredex.navad.NavadApplication;
import com.lorredex.navad.R;
import com.lorredex.navad.common.Preferences;
import com.lorredex.navad.common.error.callback.ErrorCallback;
import com.lorredex.navad.data.model.Match;
import com.lorredex.navad.data.model.TableResultBean;
import com.lorredex.navad.gen;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    private static final String TAG = "Utils";
    private static final String IRAN_DIAL_CODE = "98";

    /**
     * Same as gen.amountFormater: groups digits by three, e.g. "1234567" gives "1,234,567".
     */
    public static String addAmountSeparator(String amount) {
        return gen.amountFormater(amount);
    }

    public static String showNumberWithPercent(double number) {
        return String.format(Locale.US, "%.0f", number).concat("\u066a");
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Accepts "#RRGGBB" as is and turns a colour written as three numbers, e.g. "rgb(0,128,255)"
     * or "0,128,255", into "#0080FF". Anything else is returned unchanged.
     */
    public static String convertRGB2Hex(String color) {
        if (color == null || color.startsWith("#"))
            return color;
        Matcher matcher = Pattern.compile("\\d+").matcher(color);
        int[] rgb = new int[3];
        int count = 0;
        while (matcher.find() && count < 3)
            rgb[count++] = Math.min(255, Integer.parseInt(matcher.group()));
        if (count < 3)
            return color;
        return String.format(Locale.US, "#%02X%02X%02X", rgb[0], rgb[1], rgb[2]);
    }

    /**
     * The colour made see-through by the given factor: its alpha is 255 / factor, so 2 gives
     * "#7F…" (half) and 4 gives "#3F…".
     */
    public static String createNewColor(String color, int factor) {
        String hex = convertRGB2Hex(color);
        return String.format(Locale.US, "#%02X", 255 / factor) + hex.substring(hex.length() - 6);
    }

    public static int dpToPixel(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Fades between the two alpha values and back, without end.
     */
    public static Animation getAlphaAnimation(long duration, float fromAlpha, float toAlpha) {
        AlphaAnimation animation = new AlphaAnimation(fromAlpha, toAlpha);
        animation.setDuration(duration);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(Animation.INFINITE);
        return animation;
    }

    /**
     * The blinking of the live markers: fades in and out, without end.
     */
    public static AnimationSet getFadeInAnimation(Context context) {
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(getAlphaAnimation(800, 0f, 1f));
        return set;
    }

    /**
     * Grows the view by a fifth and back, once.
     */
    public static void scaleView(View view) {
        ScaleAnimation animation = new ScaleAnimation(1f, 1.2f, 1f, 1.2f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(200);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setRepeatCount(1);
        view.startAnimation(animation);
    }

    /**
     * A tap on the cups of a finished prediction explains them: level 1 lights four balls, each
     * higher level one fewer.
     */
    public static void setUpHelpDialog(final Context context, final int level, LinearLayout cups, final int point) {
        cups.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = context.getString(R.string.prediction_cups_help, 5 - level, point);
                new AlertDialog.Builder(context)
                        .setMessage(PersianReshape.reshape(message))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * The group key of a team's standings: the char code of its group letter (group 1 is 'A'),
     * which is also how placeholder teams name their group, e.g. "B3" for third of group B. Rows
     * keep their order within a group, and the keys are sorted.
     */
    public static Map<Integer, List<TableResultBean>> createStandingMap(List<TableResultBean> rows) {
        Map<Integer, List<TableResultBean>> map = new TreeMap<>();
        for (TableResultBean row : rows) {
            int key = 'A' + row.getGroup() - 1;
            List<TableResultBean> group = map.get(key);
            if (group == null) {
                group = new ArrayList<>();
                map.put(key, group);
            }
            group.add(row);
        }
        return map;
    }

    /**
     * The id of the team that won a finished match: by score, then by the score after extra time,
     * then by penalties. "" while the match is not finished or has no winner.
     */
    public static String getWinnerTeam(Match match) {
        if (match.getStatus() != 3)
            return "";
        int[][] scores = {{match.getScore1(), match.getScore2()}, {match.getFscore1(), match.getFscore2()},
                {match.getFscore1p(), match.getFscore2p()}};
        for (int[] score : scores) {
            if (score[0] < 0 || score[1] < 0)
                continue;
            if (score[0] > score[1])
                return match.getTeam1();
            if (score[0] < score[1])
                return match.getTeam2();
        }
        return "";
    }

    /**
     * Runs a deep-link action code ("H", "M/12", ...) on the main screen; see
     * MainActivity.doAction.
     */
    public static void doAction(Activity activity, String action) {
        if (activity instanceof MainActivity)
            ((MainActivity) activity).doAction(action);
    }

    public static void showInternetError(Activity activity, ErrorCallback callback) {
        showRetryDialog(activity, R.string.internet_error_desc, callback);
    }

    public static void showServerError(Activity activity, ErrorCallback callback) {
        showRetryDialog(activity, R.string.error_internal_server_error, callback);
    }

    /**
     * Shows the message with a retry button; retry closes the dialog and calls the callback.
     */
    private static void showRetryDialog(final Activity activity, final int message, final ErrorCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing())
                    return;
                View view = View.inflate(activity, R.layout.retry_dialog, null);
                TextView text = view.findViewById(R.id.toast_text);
                text.setTypeface(NavadApplication.getInstance().getNormalTypeFace());
                text.setText(activity.getString(message));
                final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).setCancelable(true).create();
                ImageButton retry = view.findViewById(R.id.toast_retry);
                retry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (callback != null)
                            callback.onCall();
                    }
                });
                Window window = dialog.getWindow();
                if (window != null) {
                    window.setGravity(Gravity.CENTER | Gravity.TOP);
                    window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                }
                dialog.show();
            }
        });
    }

    /**
     * Draws the view as it is on screen; null while it has no size.
     */
    public static Bitmap createScreenShot(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0)
            return null;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the bitmap as "<name>.png" in the shared pictures folder; null if that fails.
     */
    public static File storeImage(Bitmap bitmap, String name) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Navad");
        if (!dir.exists() && !dir.mkdirs())
            return null;
        File file = new File(dir, name + ".png");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            return file;
        } catch (IOException e) {
            Log.e(TAG, "storeImage: " + e.getMessage());
            return null;
        }
    }

    /**
     * Offers the image to other apps through the media store, since other apps may not read the
     * file itself.
     */
    public static void shareImage(Context context, File file) {
        String uri;
        try {
            uri = MediaStore.Images.Media.insertImage(context.getContentResolver(), file.getAbsolutePath(),
                    file.getName(), null);
        } catch (FileNotFoundException e) {
            uri = null;
        }
        if (uri == null)
            return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * The user name the app and the servers know a phone by: the dial code and the number without
     * its leading zeros, e.g. ("09121234567", "98") gives "989121234567".
     */
    public static String createUserName(String phone, String dialCode) {
        String number = phone.replaceAll("[^0-9]", "").replaceFirst("^0+", "");
        return dialCode.replaceAll("[^0-9]", "") + number;
    }

    /**
     * An Iranian mobile number is 9 followed by nine digits, with or without a leading 0; other
     * countries' numbers are 4 to 14 digits.
     */
    public static boolean isPhoneNumber(String phone, String dialCode) {
        if (phone == null)
            return false;
        String number = phone.trim();
        if (IRAN_DIAL_CODE.equals(dialCode))
            return number.matches("0?9\\d{9}");
        return number.matches("\\d{4,14}");
    }

    public static boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A user name shown as a phone number: Iranian numbers in their local form ("09121234567"),
     * others with "+".
     */
    public static String formatPhoneNumber(String userName) {
        if (userName.startsWith(IRAN_DIAL_CODE) && userName.length() == 12)
            return "0" + userName.substring(2);
        return "+" + userName;
    }

    public static void subscribe(final String topic, AdpPushClient client) {
        client.subscribe(topic, new LogCallback("subscribe " + topic));
    }

    public static void unSubscribe(final String topic, AdpPushClient client) {
        client.unsubscribe(topic, new LogCallback("unsubscribe " + topic));
    }

    public static void addTag(final String tag, AdpPushClient client) {
        client.addTag(tag, new LogCallback("addTag " + tag));
    }

    public static void removeTag(final String tag, AdpPushClient client) {
        client.removeTag(tag, new LogCallback("removeTag " + tag));
    }

    /**
     * The first time a user registers on this installation, drops the team topics ("w<id>" for
     * the favourite team, "c<id>" and its tag for the champion) that an earlier version or an
     * earlier tournament left subscribed; the new choices subscribe again.
     */
    public static void unsubsribeOnUpgrade(String tag) {
        Preferences preferences = Preferences.getInstance();
        if (!preferences.isUpgrade())
            return;
        AdpPushClient client = AdpPushClient.get();
        for (String topic : client.getSubscriptions()) {
            String name = topic.startsWith("private/") ? topic.substring(8) : topic;
            if (name.matches("[wc]\\d+")) {
                Log.d(tag, "unsubsribeOnUpgrade: " + name);
                unSubscribe(topic, client);
                if (name.startsWith("c"))
                    removeTag(name, client);
            }
        }
        preferences.setUpgrade(false);
    }

    private static class LogCallback implements Callback {
        private final String what;

        LogCallback(String what) {
            this.what = what;
        }

        @Override
        public void onSuccess(Object o) {
            Log.d(TAG, what + ": done");
        }

        @Override
        public void onFailure(Throwable throwable) {
            Log.d(TAG, what + ": failed: " + (throwable == null ? null : throwable.getMessage()));
        }
    }
}
