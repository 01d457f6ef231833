package app.json;

import com.google.gson.Gson;

/**
 * Maps JSON text to the model classes.
 */
public class JsonMapper {

    private final Gson gson = new Gson();

    /**
     * Gson fills the fields by name; null text gives null.
     */
    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}
