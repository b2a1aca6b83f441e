package com.lorredex.push.device;

import com.lorredex.push.rest.ModelRepository;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import storage.Storage;

/**
 * A model of the push server: its properties, with "id" once the server has stored it.
 */
public class Model {

    /**
     * The outcome of saving or destroying a model.
     */
    public interface SaveCallback {

        void onSuccess();

        void onError(Throwable error);
    }

    private final ModelRepository repository;
    private final Map<String, Object> properties = new HashMap<>();

    public Model(ModelRepository repository, Map<String, ?> properties) {
        this.repository = repository;
        putAll(properties);
    }

    /**
     * The id the server gave, or null for a model not stored yet.
     */
    public String getId() {
        Object id = properties.get("id");
        return id == null || id == JSONObject.NULL ? null : id.toString();
    }

    public void putAll(Map<String, ?> values) {
        properties.putAll(values);
    }

    /**
     * Creates the model on the server (POST), or, once it has an id, stores its properties there
     * (PUT); then takes the properties of the server's answer, the id among them.
     */
    public void save(final SaveCallback callback) {
        String id = getId();
        String path = id == null ? repository.getPath() : repository.getPath() + "/" + id;
        repository.getAdapter().request(id == null ? "POST" : "PUT", path, new JSONObject(properties), new Storage.StringCallback() {
            @Override
            public void onSuccess(String response) {
                try {
                    putAll(toMap(new JSONObject(response)));
                    callback.onSuccess();
                } catch (JSONException e) {
                    callback.onError(e);
                }
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Deletes the model on the server.
     */
    public void destroy(final SaveCallback callback) {
        repository.getAdapter().request("DELETE", repository.getPath() + "/" + getId(), null, new Storage.StringCallback() {
            @Override
            public void onSuccess(String response) {
                callback.onSuccess();
            }

            @Override
            public void onError(Throwable error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The members of a JSON object; nested objects and arrays stay JSON.
     */
    public static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }
}
