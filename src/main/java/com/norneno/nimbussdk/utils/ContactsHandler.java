package com.norneno.nimbussdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.norneno.nimbussdk.net.response.entities.Member;
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember;

import java.util.LinkedHashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The device's contacts that have an email address, as members one may invite.
 */
public class ContactsHandler {

    private ContactsHandler() {
    }

    /**
     * Each email once, keyed by the lower-cased address, in the order of the contacts' names.
     * Without the contacts permission (or without a contacts provider) the map is empty.
     */
    public static Observable<Map<String, IMember>> getNameEmailDetails(Context context) {
        return Observable.fromCallable(() -> {
            Map<String, IMember> result = new LinkedHashMap<>();
            String[] projection = {
                    ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
                    ContactsContract.CommonDataKinds.Email.ADDRESS,
                    ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI
            };
            try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    projection, null, null, ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY + " ASC")) {
                while (cursor != null && cursor.moveToNext()) {
                    String email = cursor.getString(1);
                    if (!TextUtils.isEmpty(email) && !result.containsKey(email.toLowerCase())) {
                        result.put(email.toLowerCase(), new Member(cursor.getString(2), cursor.getString(0), email.toLowerCase()));
                    }
                }
            } catch (SecurityException noPermission) {
                // the user has not allowed reading the contacts
            }
            return result;
        });
    }

    /**
     * The member for a contact picked in the contacts app (the uri's last segment is the contact's
     * id): its first email, lower-cased. Null when the contact has no email or can't be read.
     */
    public static IMember uriToMember(Context context, Uri contactUri) {
        if (context == null || contactUri == null) {
            return null;
        }
        String[] projection = {
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.PHOTO_THUMBNAIL_URI
        };
        try (Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, projection,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", new String[]{contactUri.getLastPathSegment()}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String email = cursor.getString(1);
                if (!TextUtils.isEmpty(email)) {
                    return new Member(cursor.getString(2), cursor.getString(0), email.toLowerCase());
                }
            }
        } catch (SecurityException noPermission) {
            // the user has not allowed reading the contacts
        }
        return null;
    }
}
