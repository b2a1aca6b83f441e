package com.lorredex.navad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lorredex.navad.data.model.message.Message;
import com.lorredex.navad.main.MainActivity;
import com.lorredex.push.AdpPushClient;
import com.lorredex.push.PushMessage;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives the push client's broadcast of each message that arrives (action
 * AdpPushClient.PUSH_MSG_RECEIVED_INTENT, the app's package as category), keeps it for the
 * messages tab and, when MainActivity is in front, has it reload its messages.
 * The message's data object carries the app's fields (type, title, text, imgUrl, imgLink, action,
 * actionLabel, createdAt); a missing title or text is taken from the push alert title and body.
 */
public class PushMessageReceiver extends BroadcastReceiver {
    private static final String TAG = "PushMessageReceiver";

    /**
     * What a message of one type does when it names no action of its own; type "0" holds the
     * public defaults that apply to a message of an unknown or empty type.
     */
    public static class Default {
        private final String type;
        private final String action;

        public Default(String type, String action) {
            this.type = type;
            this.action = action;
        }

        public String getType() {
            return type;
        }

        public String getAction() {
            return action;
        }
    }

    /**
     * The defaults per message type (the keys of MainActivity.navigate). "0" is a plain message
     * and "4" a link, both shown in the messages tab; match news ("2") opens the league, points
     * ("3") the leaderboard, and a new poll ("10") the vote tab. "11" has no entry: with no action
     * of its own it opens the messages tab.
     */
    public static Map<String, Object> createDefaults() {
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("0", new Default("0", ""));
        defaults.put("2", new Default("2", "W"));
        defaults.put("3", new Default("3", "L"));
        defaults.put("4", new Default("4", ""));
        defaults.put("10", new Default("10", "P/n"));
        return defaults;
    }

    /**
     * Returns action when MainActivity.doAction can run it, else "": one of W, H, L, F, G, or
     * P/n, P/w, P/a, M/<match id>, W/<week>, G/<tab> (letters in either case).
     */
    public static String checkActionValidity(String action) {
        if (TextUtils.isEmpty(action)) {
            return "";
        }
        if (action.matches("(?i)[WHLFG]|P/[nwa]|[MWG]/\\d{1,9}")) {
            return action;
        }
        return "";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String body = intent.getStringExtra(AdpPushClient.PUSH_MSG_RECEIVED_MSG);
        if (TextUtils.isEmpty(body)) {
            return;
        }
        try {
            PushMessage pushMessage = PushMessage.fromJson(body, intent.getStringExtra(AdpPushClient.PUSH_MSG_RECEIVED_TOPIC));
            NavadApplication.getInstance().getDatabaseHelper().saveMessage(toMessage(pushMessage));
            // isFocused: the activity in front is the client's activity class, MainActivity.
            if (AdpPushClient.get().isFocused()) {
                Intent reload = new Intent(context, MainActivity.class);
                reload.putExtra(gen.RELOAD_MESSAEGS, true);
                reload.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(reload);
            }
        } catch (Exception e) {
            Log.e(TAG, "onReceive: message not kept", e);
        }
    }

    /**
     * An empty type becomes the public default type, and an action that is not a link (type "4")
     * is kept only when valid.
     */
    private static Message toMessage(PushMessage pushMessage) {
        Message data = new Gson().fromJson(pushMessage.getData() != null ? pushMessage.getData().toString() : "{}", Message.class);
        String type = data.getType();
        if (TextUtils.isEmpty(type)) {
            type = ((Default) createDefaults().get("0")).getType();
        }
        String action = "4".equals(type) ? data.getAction() : checkActionValidity(data.getAction());
        String title = TextUtils.isEmpty(data.getTitle()) ? pushMessage.getAlertTitle() : data.getTitle();
        String text = TextUtils.isEmpty(data.getText()) ? pushMessage.getBody() : data.getText();
        long createdAt = data.getCreatedAt() > 0 ? data.getCreatedAt() : pushMessage.getReceivedAt();
        return new Message(0, type, data.getImgUrl(), data.getImgLink(), text, title, action,
                data.getActionLabel(), pushMessage.isLive() || data.isLive(), false, createdAt);
    }
}
