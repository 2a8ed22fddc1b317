/*
 * Describes a user for display. Gson reads "username" into userName and the other fields by their
 * own names, and Serializable lets a User be written out with Java serialization.
 */
package com.norneno.nimbussdk.net.response.entities;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A user as the service shows it to others (workspace owner or member).
 */
public class User implements Serializable {
    /**
     * Stays 0 when the answer has no id.
     */
    private long id;
    private String email;
    @SerializedName("username")
    private String userName;
    private String firstname;
    private String lastname;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }
}
