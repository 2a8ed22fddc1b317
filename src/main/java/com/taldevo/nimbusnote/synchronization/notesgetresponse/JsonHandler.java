/*
 * Turns a notes response into a ResponseGet. parseString parses the embedded sample with Gson's
 * JsonParser. It then lifts removedItems, notes and last_update_time out of the nested body object
 * onto the root, so the root's keys match the fields of ResponseGet. Gson then binds the root, and
 * the method prints the parsed values. main only builds an instance and calls parseString.
 */
package com.taldevo.nimbusnote.synchronization.notesgetresponse;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class JsonHandler {
    private final String MyLog = "MyLog";
    /**
     * Sample response with errorCode at the root and a body object holding removedItems, notes and
     * last_update_time; the prints below index into its entries.
     */
    String json = "{\"errorCode\":0,\"body\":{\"removedItems\":[{\"global_id\":\"a2\",\"type\":\"attachement\",\"time\":1366664588},{\"global_id\":\"a3\",\"type\":\"attachement\",\"time\":1366664588}],\"notes\":[{\"global_id\":\"folder1\",\"parent_id\":\"root\",\"index\":0,\"date_added\":1366597930,\"date_updated\":1366669158,\"type\":\"folder\",\"title\":\"Folder#1\",\"text\":\"\",\"last_change_by\":\"ff_addon\",\"location_lat\":\"1234.123456\",\"location_lng\":\"1234.123456\",\"tags\":[\"1\"],\"todo\":[{\"global_id\":\"todo1\",\"label\":\"Todo #1 Label\",\"checked\":false},{\"global_id\":\"todo2\",\"label\":\"Todo #2 Label\",\"checked\":true}]},{\"global_id\":\"one\",\"parent_id\":\"folder1\",\"index\":1,\"date_added\":1366667073,\"date_updated\":1366669158,\"type\":\"note\",\"title\":\"Hello\",\"text\":\"So 1?\",\"last_change_by\":\"ff_addon\",\"location_lat\":\"1234.123456\",\"location_lng\":\"1234.123456\",\"tags\":[\"test\"],\"attachements\":[{\"global_id\":\"a1\",\"date_added\":1366667073,\"location\":\"https://storage.example/notes/44/1373903094-N1nW8M/test.png\",\"type\":\"image\",\"type_extra\":\"\",\"size\":0},{\"global_id\":\"a5\",\"date_added\":1366665029,\"location\":\"https://storage.example/notes/44/1373903094-54353/test2.png\",\"type\":\"image\",\"type_extra\":\"\",\"size\":0},{\"global_id\":\"a6\",\"date_added\":1366665201,\"location\":\"https://storage.example/notes/44/1373903094-3123adfa/test.png\",\"type\":\"image\",\"type_extra\":\"\",\"size\":0},{\"global_id\":\"a7\",\"date_added\":1366665214,\"location\":\"https://storage.example/notes/44/1373903224-asf44/test.png\",\"type\":\"image\",\"type_extra\":\"\",\"size\":0},{\"global_id\":\"a9\",\"date_added\":1366666326,\"location\":\"https://storage.example/notes/44/12313123123123-41sfasdf/test.png\",\"type\":\"image\",\"type_extra\":\"\",\"size\":0}]},{\"global_id\":\"two\",\"parent_id\":\"folder1\",\"index\":0,\"date_added\":1366657357,\"date_updated\":1366669158,\"type\":\"note\",\"title\":\"Note #2\",\"text\":\"So test?\",\"last_change_by\":\"ff_addon\",\"location_lat\":\"1234.123456\",\"location_lng\":\"1234.123456\",\"tags\":[\"only\",\"for\",\"the\",\"test\"]}],\"last_update_time\":\"1366669158\"}}";

    public static void main(String[] args) {
        JsonHandler jh = new JsonHandler();
        jh.parseString();
    }

    public void parseString() {
        try {
            JsonParser parser = new JsonParser();

            JsonElement el = parser.parse(json);
            JsonObject rootobj = el.getAsJsonObject();

            // Each get here assumes its key is present; a missing key returns null, and the getAs
            // call after it then throws.
            JsonElement bodyelement = rootobj.get("body");
            JsonObject bodyobj = bodyelement.getAsJsonObject();
            JsonElement removeditemeleme = bodyobj.get("removedItems");
            JsonArray removeditemarray = removeditemeleme.getAsJsonArray();
            JsonElement notes = bodyobj.get("notes");
            JsonArray notesarray = notes.getAsJsonArray();
            JsonElement last_time = bodyobj.get("last_update_time");
            // The body children are already held in locals, so dropping body here loses nothing;
            // the root becomes {errorCode, removedItems, notes, last_update_time}, one level deep.
            rootobj.remove("body");
            rootobj.add("removedItems", removeditemarray);
            rootobj.add("notes", notesarray);
            rootobj.add("last_update_time", last_time);

            System.out.println("json last time= " + rootobj);
            Gson gson = new Gson();
            // Gson binds each root key to the ResponseGet field with the same name, and it ignores
            // keys that have no matching field.
            ResponseGet hash = gson.fromJson(rootobj, ResponseGet.class);

            System.out.println("json error= " + hash.getErrorCode());
            System.out.println("json last time= " + hash.getLast_update_time());

            // These prints need at least two removed items; the sample gives length 2, ids a2 and
            // a3, and time 1366664588 for both.
            System.out.println("json removedItems.length= " + hash.getRemovedItems().length);
            System.out.println("json removedItems.global_id 0= " + hash.getRemovedItems()[0].getGlobal_id());
            System.out.println("json removedItems.global_id 1= " + hash.getRemovedItems()[1].getGlobal_id());
            System.out.println("json removedItems.attachment time 0= " + hash.getRemovedItems()[0].getTime());
            System.out.println("json removedItems.attachment time 1= " + hash.getRemovedItems()[1].getTime());

            // With the sample, notes[1] has global id "one", and the length printed next is 3.
            System.out.println("json notes.global_id 1= " + hash.getNotes()[1].getGlobal_id());
            System.out.println("json notes.length= " + hash.getNotes().length);
            System.out.println("json notes.length= " + hash.getNotes()[0].getTodo()[1].getLabel());


        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException is caught; its trace is printed and the method
            // returns, and any other runtime exception propagates to the caller.
            e.printStackTrace();
        }

    }

}
