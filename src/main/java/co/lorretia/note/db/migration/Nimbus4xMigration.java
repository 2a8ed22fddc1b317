package co.lorretia.note.db.migration;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

import java.util.Set;

/**
 * Has no fields, so instances carry no state and all behaviour sits in migrate.
 */
public class Nimbus4xMigration implements RealmMigration {

    /**
     * Reports every instance of this class as equal to any other, so two Realm configurations
     * built with separate instances of this migration do not differ because of this object when
     * compared.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Nimbus4xMigration;
    }

    /**
     * Neither oldVersion nor newVersion is consulted. The steps taken are chosen only by which
     * classes and fields the schema already holds, so databases at different older layouts all end
     * with the same added and removed fields.
     */
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        // DynamicRealm exposes an editable schema
        RealmSchema schema = realm.getSchema();
        // Each lookup may yield null when the class is absent from the file, which is why every
        // block below tests its schema for null before use.
        RealmObjectSchema noteObjSchema = schema.get("NoteObj");
        RealmObjectSchema folderObjSchema = schema.get("FolderObj");
        RealmObjectSchema tagObjSchema = schema.get("TagObj");
        RealmObjectSchema attachmentObjSchema = schema.get("AttachmentObj");
        RealmObjectSchema keyObjSchema = schema.get("KeyObj");
        RealmObjectSchema todoObjSchema = schema.get("TodoObj");

        // The note block adds 7 plain fields and 27 pairs of update fields (61 adds in all), then
        // drops 13 fields. Each step is skipped when the field is already in the wanted state.
        if ( noteObjSchema != null ){
            // The name set is read once here, and every add and remove test in this block checks
            // this same set.
            Set<String> objNoteFieldNames = noteObjSchema.getFieldNames();
            if (objNoteFieldNames != null) {
                if (!objNoteFieldNames.contains("favorite")) {
                    // A primitive class such as int.class or boolean.class gives a required field,
                    // so existing notes get 0 or false. String fields are nullable and start as
                    // null on existing rows.
                    noteObjSchema.addField("favorite", int.class);
                }

                if (!objNoteFieldNames.contains("preview")) {
                    noteObjSchema.addField("preview", String.class);
                }

                if (!objNoteFieldNames.contains("previewUrl")) {
                    noteObjSchema.addField("previewUrl", String.class);
                }

                if (!objNoteFieldNames.contains("isShared")) {
                    noteObjSchema.addField("isShared", boolean.class);
                }

                // This plain int textVersion is a separate column from the
                // textVersion_serverUpdate and textVersion_userUpdate longs added further down;
                // each is added on its own test.
                if (!objNoteFieldNames.contains("textVersion")) {
                    noteObjSchema.addField("textVersion", int.class);
                }

                if (!objNoteFieldNames.contains("hasSyncAttention")) {
                    noteObjSchema.addField("hasSyncAttention", boolean.class);
                }


                if (!objNoteFieldNames.contains("isImported")) {
                    noteObjSchema.addField("isImported", boolean.class);
                }

                // From here on, each note property gets two long fields, one ending _serverUpdate
                // and one _userUpdate. Every one is a required long, so it starts at 0 on existing
                // notes. The two halves are tested separately: a schema that already has
                // globalId_serverUpdate but not globalId_userUpdate gets only the second one
                // added.
                if ( !objNoteFieldNames.contains("globalId_serverUpdate"))
                    noteObjSchema.addField("globalId_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("globalId_userUpdate"))
                    noteObjSchema.addField("globalId_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("parentId_serverUpdate"))
                    noteObjSchema.addField("parentId_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("parentId_userUpdate"))
                    noteObjSchema.addField("parentId_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("rootParentId_serverUpdate"))
                    noteObjSchema.addField("rootParentId_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("rootParentId_userUpdate"))
                    noteObjSchema.addField("rootParentId_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("dateAdded_serverUpdate"))
                    noteObjSchema.addField("dateAdded_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("dateAdded_userUpdate"))
                    noteObjSchema.addField("dateAdded_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("dateUpdated_serverUpdate"))
                    noteObjSchema.addField("dateUpdated_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("dateUpdated_userUpdate"))
                    noteObjSchema.addField("dateUpdated_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("preview_serverUpdate"))
                    noteObjSchema.addField("preview_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("preview_userUpdate"))
                    noteObjSchema.addField("preview_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("previewUrl_serverUpdate"))
                    noteObjSchema.addField("previewUrl_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("previewUrl_userUpdate"))
                    noteObjSchema.addField("previewUrl_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("type_serverUpdate"))
                    noteObjSchema.addField("type_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("type_userUpdate"))
                    noteObjSchema.addField("type_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("role_serverUpdate"))
                    noteObjSchema.addField("role_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("role_userUpdate"))
                    noteObjSchema.addField("role_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("title_serverUpdate"))
                    noteObjSchema.addField("title_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("title_userUpdate"))
                    noteObjSchema.addField("title_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("url_serverUpdate"))
                    noteObjSchema.addField("url_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("url_userUpdate"))
                    noteObjSchema.addField("url_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("locationLat_serverUpdate"))
                    noteObjSchema.addField("locationLat_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("locationLat_userUpdate"))
                    noteObjSchema.addField("locationLat_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("locationLng_serverUpdate"))
                    noteObjSchema.addField("locationLng_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("locationLng_userUpdate"))
                    noteObjSchema.addField("locationLng_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("isShared_serverUpdate"))
                    noteObjSchema.addField("isShared_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("isShared_userUpdate"))
                    noteObjSchema.addField("isShared_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("favorite_serverUpdate"))
                    noteObjSchema.addField("favorite_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("favorite_userUpdate"))
                    noteObjSchema.addField("favorite_userUpdate", long.class);


                // The lowercase editnote prefix is kept as written, since a pair is only matched
                // when its name equals the existing field name exactly.
                if ( !objNoteFieldNames.contains("editnote_serverUpdate"))
                    noteObjSchema.addField("editnote_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("editnote_userUpdate"))
                    noteObjSchema.addField("editnote_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("isEncrypted_serverUpdate"))
                    noteObjSchema.addField("isEncrypted_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("isEncrypted_userUpdate"))
                    noteObjSchema.addField("isEncrypted_userUpdate", long.class);


                if ( !objNoteFieldNames.contains("color_serverUpdate"))
                    noteObjSchema.addField("color_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("color_userUpdate"))
                    noteObjSchema.addField("color_userUpdate", long.class);


                if ( !objNoteFieldNames.contains("shortText_serverUpdate"))
                    noteObjSchema.addField("shortText_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("shortText_userUpdate"))
                    noteObjSchema.addField("shortText_userUpdate", long.class);


                if ( !objNoteFieldNames.contains("tags_serverUpdate"))
                    noteObjSchema.addField("tags_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("tags_userUpdate"))
                    noteObjSchema.addField("tags_userUpdate", long.class);


                if ( !objNoteFieldNames.contains("attachmentsInListCount_serverUpdate"))
                    noteObjSchema.addField("attachmentsInListCount_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("attachmentsInListCount_userUpdate"))
                    noteObjSchema.addField("attachmentsInListCount_userUpdate", long.class);


                if ( !objNoteFieldNames.contains("todoCount_serverUpdate"))
                    noteObjSchema.addField("todoCount_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("todoCount_userUpdate"))
                    noteObjSchema.addField("todoCount_userUpdate", long.class);


                if ( !objNoteFieldNames.contains("textAttachmentGlobalId_serverUpdate"))
                    noteObjSchema.addField("textAttachmentGlobalId_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("textAttachmentGlobalId_userUpdate"))
                    noteObjSchema.addField("textAttachmentGlobalId_userUpdate", long.class);


                if ( !objNoteFieldNames.contains("textVersion_serverUpdate"))
                    noteObjSchema.addField("textVersion_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("textVersion_userUpdate"))
                    noteObjSchema.addField("textVersion_userUpdate", long.class);

                if ( !objNoteFieldNames.contains("text_serverUpdate"))
                    noteObjSchema.addField("text_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("text_userUpdate"))
                    noteObjSchema.addField("text_userUpdate", long.class);


                if ( !objNoteFieldNames.contains("reminder_serverUpdate"))
                    noteObjSchema.addField("reminder_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("reminder_userUpdate"))
                    noteObjSchema.addField("reminder_userUpdate", long.class);


                if ( !objNoteFieldNames.contains("attachments_serverUpdate"))
                    noteObjSchema.addField("attachments_serverUpdate", long.class);
                if ( !objNoteFieldNames.contains("attachments_userUpdate"))
                    noteObjSchema.addField("attachments_userUpdate", long.class);

                // Removals come after every add, and each runs only when the field is present, so
                // a class that never had these fields is unchanged. Removing a field drops that
                // column's values for every note. workSpaceId, titleInsensitive and colorInt leave
                // NoteObj here, while the folder and tag blocks below add same-named fields to
                // their own classes.
                if ( objNoteFieldNames.contains("workSpaceId"))
                    noteObjSchema.removeField("workSpaceId");

                if ( objNoteFieldNames.contains("isMoreThanLimit"))
                    noteObjSchema.removeField("isMoreThanLimit");

                if ( objNoteFieldNames.contains("titleInsensitive"))
                    noteObjSchema.removeField("titleInsensitive");

                if ( objNoteFieldNames.contains("reminderExist"))
                    noteObjSchema.removeField("reminderExist");

                if ( objNoteFieldNames.contains("todoExist"))
                    noteObjSchema.removeField("todoExist");

                if ( objNoteFieldNames.contains("attachmentsInListExist"))
                    noteObjSchema.removeField("attachmentsInListExist");

                if ( objNoteFieldNames.contains("isLocationExist"))
                    noteObjSchema.removeField("isLocationExist");

                if ( objNoteFieldNames.contains("colorInt"))
                    noteObjSchema.removeField("colorInt");

                if ( objNoteFieldNames.contains("index"))
                    noteObjSchema.removeField("index");

                if ( objNoteFieldNames.contains("index_serverUpdate"))
                    noteObjSchema.removeField("index_serverUpdate");

                if ( objNoteFieldNames.contains("index_userUpdate"))
                    noteObjSchema.removeField("index_userUpdate");

                if ( objNoteFieldNames.contains("isMaybeInTrash"))
                    noteObjSchema.removeField("isMaybeInTrash");


                if ( objNoteFieldNames.contains("firstImage"))
                    noteObjSchema.removeField("firstImage");

            }
        }

        // The folder block adds up to five fields. None is filled from existing data, so existing
        // folders get null strings, colorInt 0 and isShared false.
        if (folderObjSchema != null) {
            Set<String> objFolderFieldNames = folderObjSchema.getFieldNames();

            if (objFolderFieldNames != null) {
                // color (String) and colorInt (int) are independent columns. Nothing here copies
                // one into the other, so a folder whose color is later set still has colorInt 0
                // until code elsewhere writes it.
                if (!objFolderFieldNames.contains("color")) {
                    folderObjSchema.addField("color", String.class);
                }

                if (!objFolderFieldNames.contains("colorInt")) {
                    folderObjSchema.addField("colorInt", int.class);
                }

                if (!objFolderFieldNames.contains("titleInsensitive")) {
                    folderObjSchema.addField("titleInsensitive", String.class);
                }

                if (!objFolderFieldNames.contains("workSpaceId")) {
                    folderObjSchema.addField("workSpaceId", String.class);
                }

                if ( !objFolderFieldNames.contains("isShared"))
                    folderObjSchema.addField("isShared", boolean.class);

            }
        }

        // The tag block adds two nullable String fields, which start as null on existing tags.
        if (tagObjSchema != null) {
            Set<String> objTagFieldNames = tagObjSchema.getFieldNames();

            if (objTagFieldNames != null) {
                if (!objTagFieldNames.contains("titleInsensitive")) {
                    tagObjSchema.addField("titleInsensitive", String.class);
                }

                if (!objTagFieldNames.contains("workSpaceId")) {
                    tagObjSchema.addField("workSpaceId", String.class);
                }

            }
        }

        // The attachment block adds up to three fields, each tested on its own against the name
        // set read just below.
        if (attachmentObjSchema != null) {
            Set<String> objAttachmentFieldNames = attachmentObjSchema.getFieldNames();

            if (objAttachmentFieldNames != null) {
                // isEncrypted is an int here rather than a boolean, so existing attachments start
                // at 0.
                if ( !objAttachmentFieldNames.contains("isEncrypted"))
                    attachmentObjSchema.addField("isEncrypted", int.class);

                if ( !objAttachmentFieldNames.contains("encryptedLocalPath"))
                    attachmentObjSchema.addField("encryptedLocalPath", String.class);

                if (!objAttachmentFieldNames.contains("workSpaceId")) {
                    attachmentObjSchema.addField("workSpaceId", String.class);
                }
            }
        }

        // KeyObj is the only class created when absent. A freshly created class has no fields, so
        // the block that follows adds all nine of its fields. When KeyObj already exists, only the
        // missing ones are added.
        if ( keyObjSchema == null ){
            keyObjSchema = schema.create("KeyObj");
        }

        if ( keyObjSchema != null ){
            Set<String> objAttachmentFieldNames = keyObjSchema.getFieldNames();

            if (objAttachmentFieldNames != null) {
                // uuid becomes the primary key only in the same step that adds it. A KeyObj that
                // already has a uuid field keeps whatever key setup it had. addPrimaryKey has to
                // come after addField, because the field must exist before it can be made the key.
                if ( !objAttachmentFieldNames.contains("uuid")) {
                    keyObjSchema.addField("uuid", String.class);
                    keyObjSchema.addPrimaryKey("uuid");
                }

                // dateAdded is a required long, so any existing key rows get 0.
                if ( !objAttachmentFieldNames.contains("dateAdded"))
                    keyObjSchema.addField("dateAdded", long.class);

                if ( !objAttachmentFieldNames.contains("name"))
                    keyObjSchema.addField("name", String.class);

                if ( !objAttachmentFieldNames.contains("passwordHint"))
                    keyObjSchema.addField("passwordHint", String.class);

                if ( !objAttachmentFieldNames.contains("publicKey"))
                    keyObjSchema.addField("publicKey", String.class);

                if ( !objAttachmentFieldNames.contains("privateKey"))
                    keyObjSchema.addField("privateKey", String.class);

                if ( !objAttachmentFieldNames.contains("uniqueUserName"))
                    keyObjSchema.addField("uniqueUserName", String.class);

                // existOnServer is a required boolean, so existing key rows start as false.
                if ( !objAttachmentFieldNames.contains("existOnServer"))
                    keyObjSchema.addField("existOnServer", boolean.class);

                if ( !objAttachmentFieldNames.contains("workSpaceId"))
                    keyObjSchema.addField("workSpaceId", String.class);
            }
        }

        if ( todoObjSchema != null){
            Set<String> objTodoFieldNames = todoObjSchema.getFieldNames();

            if ( objTodoFieldNames != null ){
                if ( !objTodoFieldNames.contains("index")){
                    todoObjSchema.addField("index", int.class);
                }
            }
        }


    }
}
