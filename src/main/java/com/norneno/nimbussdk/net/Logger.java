/*
 * Receives OkHttp's logging lines one at a time and prints each to standard output, pretty-printed
 * when the line parses as JSON and unchanged otherwise.
 */
package com.norneno.nimbussdk.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import okhttp3.logging.HttpLoggingInterceptor;

public class Logger implements HttpLoggingInterceptor.Logger {
    @Override
    public void log(String message) {
        try {
            // Null or empty lines print nothing.
            if (TextUtils.isEmpty(message))
                return;

            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(message);
            // A new Gson is built on every call, so each logged line pays for that allocation.
            Gson gson = new GsonBuilder().setPrettyPrinting().create();
            String prettyJson = gson.toJson(el);
            System.out.println(prettyJson);

        } catch (JsonSyntaxException e) {
            // Not JSON: print the line as it came
            System.out.println(message);
        }
    }
}
