package com.norneno.nimbussdk.net.response.entities;

/**
 * A key notes are encrypted with. The private key goes to the service only in encrypted form.
 */
public class EncryptionKey {
    public String uuid;
    public String name;
    public String passwordHint;
    public String publicKey;
    public String privateKey;
    public long dateAdded;
}
