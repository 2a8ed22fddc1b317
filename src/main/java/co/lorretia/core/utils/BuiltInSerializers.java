package co.lorretia.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a list of strings in one text field as a JSON array, e.g. ["work","home"], so a query for
 * "\"work\"" finds the records that hold that entry.
 */
public class BuiltInSerializers {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Type STRING_LIST = new TypeToken<List<String>>() {}.getType();

    public static String serializeStringList(List<String> list) {
        return GSON.toJson(list == null ? new ArrayList<String>() : list, STRING_LIST);
    }

    /**
     * A new mutable list; empty for an empty or unreadable text.
     */
    public static List<String> deserializeStringList(String text) {
        List<String> list = null;
        if (StringUtils.isNotEmptyWithTrim(text)) {
            try {
                list = GSON.fromJson(text, STRING_LIST);
            } catch (JsonParseException ignored) {
            }
        }
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
