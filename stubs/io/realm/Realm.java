// Stand-in for Realm's io.realm.Realm, whose engine is native: a small object store kept per
// model class in memory and written with Gson to files/default.realm.json on each commit.
package io.realm;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    // Dates as epoch milliseconds, so they come back exactly.
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapter(Date.class, (JsonSerializer<Date>) (d, t, c) -> new JsonPrimitive(d.getTime()))
            .registerTypeAdapter(Date.class, (JsonDeserializer<Date>) (j, t, c) -> new Date(j.getAsLong()))
            .create();
    private static File file;
    private static Map<String, List<Object>> store;

    private Realm() {
    }

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        File next = new File(app.getFilesDir(), "default.realm.json");
        if (!next.equals(file)) {
            file = next;
            store = null;
        }
    }

    public static synchronized Realm getDefaultInstance() {
        if (file == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        return new Realm();
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * This does nothing, unlike Realm, which takes a write lock here and throws when a transaction
     * is already open or when writes are made outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        save();
    }

    /** Stores the object itself (it stays live, like a managed object) unless already stored. */
    public <E extends RealmModel> E copyToRealm(E object) {
        synchronized (Realm.class) {
            List<Object> list = objects(object.getClass());
            if (!list.contains(object)) {
                list.add(object);
            }
        }
        return object;
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        List<E> copied = new ArrayList<>();
        for (E object : objects) {
            copied.add(copyToRealm(object));
        }
        return copied;
    }

    /**
     * This does nothing, so the instance stays usable after close, unlike Realm, where a closed
     * instance throws IllegalStateException on further use.
     */
    public void close() {
    }

    /** The stored objects of one class, the live list; callers hold the Realm.class lock. */
    static List<Object> objects(Class<?> clazz) {
        if (store == null) {
            store = load();
        }
        return store.computeIfAbsent(clazz.getName(), k -> new ArrayList<>());
    }

    static synchronized List<Object> snapshot(Class<?> clazz) {
        return new ArrayList<>(objects(clazz));
    }

    /** Removes the objects from the store and writes it once. */
    static synchronized boolean remove(List<?> objects) {
        boolean removed = false;
        for (Object object : objects) {
            removed |= objects(object.getClass()).remove(object);
        }
        save();
        return removed;
    }

    private static Map<String, List<Object>> load() {
        Map<String, List<Object>> loaded = new LinkedHashMap<>();
        if (file == null || !file.exists()) {
            return loaded;
        }
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                Class<?> clazz = Class.forName(e.getKey());
                List<Object> list = new ArrayList<>();
                for (JsonElement item : e.getValue().getAsJsonArray()) {
                    list.add(GSON.fromJson(item, clazz));
                }
                loaded.put(e.getKey(), list);
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read " + file, e);
        }
        return loaded;
    }

    private static synchronized void save() {
        if (file == null || store == null) {
            return;
        }
        JsonObject json = new JsonObject();
        for (Map.Entry<String, List<Object>> e : store.entrySet()) {
            json.add(e.getKey(), GSON.toJsonTree(e.getValue()));
        }
        file.getParentFile().mkdirs();
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            GSON.toJson(json, out);
        } catch (Exception e) {
            throw new IllegalStateException("Could not write " + file, e);
        }
    }
}
