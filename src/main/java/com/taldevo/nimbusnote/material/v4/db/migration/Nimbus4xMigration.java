/*
 * Realm schema migration that adds missing columns to the NoteObj, FolderObj and TagObj classes,
 * whatever the old and new version numbers are. Each class is looked up by name and skipped if the
 * schema lacks it. Each field is added only when its name is not already present, so running the
 * migration again on an upgraded schema changes nothing.
 */
package com.taldevo.nimbusnote.material.v4.db.migration;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Set;

public class Nimbus4xMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // The dynamic schema lets classes be handled by name, without the model classes.
        RealmSchema schema = realm.getSchema();

        RealmObjectSchema noteObjSchema = schema.get("NoteObj");
        RealmObjectSchema folderObjSchema = schema.get("FolderObj");
        RealmObjectSchema tagObjectSchema = schema.get("TagObj");

        // A class missing from the old schema is left alone, not created.
        if(noteObjSchema != null) {
            Set<String> noteFields = noteObjSchema.getFieldNames();
            if(noteFields != null) {
                // colorInt and favorite are added as primitive int columns; titleInsensitive is a
                // String column.
                if(!noteFields.contains("colorInt")) noteObjSchema.addField("colorInt", int.class);
                if(!noteFields.contains("favorite")) noteObjSchema.addField("favorite", int.class);
                if(!noteFields.contains("titleInsensitive")) noteObjSchema.addField("titleInsensitive", String.class);
            }
        }
        if(folderObjSchema != null) {
            Set<String> folderFields = folderObjSchema.getFieldNames();
            if(folderFields != null) {
                // Folders get both a String color and an int colorInt column.
                if(!folderFields.contains("color")) folderObjSchema.addField("color", String.class);
                if(!folderFields.contains("colorInt")) folderObjSchema.addField("colorInt", int.class);
                if(!folderFields.contains("titleInsensitive")) folderObjSchema.addField("titleInsensitive", String.class);
            }
        }
        if(tagObjectSchema != null) {
            Set<String> tagFields = tagObjectSchema.getFieldNames();
            if(tagFields != null) {
                if(!tagFields.contains("titleInsensitive")) tagObjectSchema.addField("titleInsensitive", String.class);
            }
        }
    }
}
