// Stand-in for the Gigya SDK (com.gigya.socialize): a plain key/value object. Nested objects
// are kept as maps in one field, so Gson's toJson/fromJson of a GSObject keeps all of it.
package com.gigya.socialize;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

public class GSObject {
    private Map<String, Object> data = new LinkedHashMap<String, Object>();

    public GSObject() {
    }

    /**
     * Reads a JSON object text; nested objects become nested GSObjects.
     */
    public GSObject(String json) {
        Map<String, Object> parsed = new Gson().fromJson(json,
                new TypeToken<LinkedHashMap<String, Object>>() {}.getType());
        if (parsed != null) {
            data.putAll(parsed);
        }
    }

    private GSObject(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * A GSObject value is stored as its map, so it reads back through getObject.
     */
    public void put(String key, Object value) {
        data.put(key, value instanceof GSObject ? ((GSObject) value).data : value);
    }

    public boolean containsKey(String key) {
        return data.containsKey(key);
    }

    private Object get(String key) throws GSKeyNotFoundException {
        if (!data.containsKey(key)) {
            throw new GSKeyNotFoundException(key);
        }
        return data.get(key);
    }

    public String getString(String key) throws GSKeyNotFoundException {
        return text(get(key));
    }

    public String getString(String key, String defaultValue) {
        Object value = data.get(key);
        return value == null ? defaultValue : text(value);
    }

    public int getInt(String key) throws GSKeyNotFoundException {
        Object value = get(key);
        return value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(text(value));
    }

    public boolean getBool(String key) throws GSKeyNotFoundException {
        Object value = get(key);
        return value instanceof Boolean ? (Boolean) value : Boolean.parseBoolean(text(value));
    }

    @SuppressWarnings("unchecked")
    public GSObject getObject(String key) throws GSKeyNotFoundException {
        Object value = get(key);
        return value == null ? null : new GSObject((Map<String, Object>) value);
    }

    public String toJsonString() {
        return new Gson().toJson(data);
    }

    @Override
    public String toString() {
        return toJsonString();
    }

    // Numbers read back from JSON are doubles: whole ones are written without ".0".
    private static String text(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Double && (Double) value == Math.rint((Double) value)
                && !Double.isInfinite((Double) value)) {
            return String.valueOf(((Double) value).longValue());
        }
        if (value instanceof Map) {
            return new Gson().toJson(value);
        }
        return String.valueOf(value);
    }
}
