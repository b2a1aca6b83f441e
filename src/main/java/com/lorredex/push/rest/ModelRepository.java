package com.lorredex.push.rest;

import com.lorredex.push.device.Model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import app.callbacks.ResultListener;
import storage.Storage;

/**
 * The models of one name on the server, at base URL + name + "s"; its remote methods are at that
 * path + "/" + method name, called with POST and their parameters as a JSON object.
 */
public class ModelRepository {
    private final RestAdapter adapter;
    private final String name;

    ModelRepository(RestAdapter adapter, String name) {
        this.adapter = adapter;
        this.name = name;
    }

    public RestAdapter getAdapter() {
        return adapter;
    }

    public String getPath() {
        return name + "s";
    }

    public Model createModel(Map<String, ?> properties) {
        return new Model(this, properties);
    }

    public void invokeStaticMethod(String method, Map<String, ?> params, Storage.StringCallback callback) {
        adapter.request("POST", getPath() + "/" + method, new JSONObject(params), callback);
    }

    /**
     * Asks the server to send userId a verification code; the listener gets the server's answer
     * as a model.
     */
    public void requestCode(String userId, final ResultListener<Model> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", userId);
        invokeStaticMethod("requestCode", params, new Storage.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    listener.onSuccess(createModel(Model.toMap(new JSONObject(response))));
                } catch (JSONException e) {
                    listener.onError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
                listener.onError(error);
            }
        });
    }
}
