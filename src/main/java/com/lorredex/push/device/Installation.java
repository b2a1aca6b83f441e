package com.lorredex.push.device;

import android.content.Context;

import com.lorredex.push.AdpPushClient;
import com.lorredex.push.Callback;
import com.lorredex.push.PushConfig;
import com.lorredex.push.rest.BeanUtil;
import com.lorredex.push.rest.RestAdapter;

import org.json.JSONArray;

import java.util.Map;

import storage.Storage;

/**
 * This device's installation on the push server: the app and user it serves, its channels and
 * push token. The id the server gives is kept in the client's preferences (key "installationId",
 * an encrypted JSON array holding the id), so that every installation made later has it.
 */
public class Installation {
    /**
     * The client's preferences, shared with AdpPushClient, PushService and GcmMessageHandler.
     */
    public static final String SHARED_PREFERENCES_NAME = PushConfig.SHARED_PREFERENCES_NAME;

    private final Context context;
    private final RestAdapter adapter;
    private String id;
    private String appId;
    private String appVersion;
    private String userId;
    private String deviceToken;
    private String[] subscriptions;

    public Installation(Context context, RestAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        this.id = AdpPushClient.get().getInstallationId();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String[] getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(String[] subscriptions) {
        this.subscriptions = subscriptions;
    }

    /**
     * Stores the installation with params besides its own properties on the server, then keeps
     * the id the server gave.
     */
    public void save(Map<String, ?> params, final Model.SaveCallback callback) {
        final Model model = adapter.createRepository("installation").createModel(BeanUtil.getProperties(this, false, false));
        model.putAll(params);
        model.save(new Model.SaveCallback() {
            @Override
            public void onSuccess() {
                id = model.getId();
                context.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                        .putString("installationId", AdpPushClient.get().encrypt(new JSONArray().put(id).toString()))
                        .apply();
                callback.onSuccess();
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Adds a tag (URL-encoded) to the stored installation; the callback gets the server's answer,
     * the installation as JSON.
     */
    public void addTag(String tag, Callback callback) {
        sendTag("PUT", tag, callback);
    }

    public void removeTag(String tag, Callback callback) {
        sendTag("DELETE", tag, callback);
    }

    private void sendTag(String method, String tag, final Callback callback) {
        if (id == null) {
            callback.onFailure(new IllegalStateException("Installation not saved yet"));
            return;
        }
        adapter.request(method, adapter.createRepository("installation").getPath() + "/" + id + "/tags/" + tag, null,
                new Storage.StringCallback() {
                    @Override
                    public void onSuccess(String response) {
                        callback.onSuccess(response);
                    }

                    @Override
                    public void onError(Throwable error) {
                        callback.onFailure(error);
                    }
                });
    }
}
