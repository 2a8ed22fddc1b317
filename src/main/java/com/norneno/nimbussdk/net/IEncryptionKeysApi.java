/*
 * Retrofit calls that store and fetch the user's encryption keys; each sends the caller's session
 * token in the EverHelper-Session-ID header and posts its request body to the root path.
 */
package com.norneno.nimbussdk.net;

import com.norneno.nimbussdk.net.request.EncryptionKeysGetRequest;
import com.norneno.nimbussdk.net.request.EncryptionKeysUpdateRequest;
import com.norneno.nimbussdk.net.response.EncryptionKeysGetResponse;
import com.norneno.nimbussdk.net.response.EncryptionKeysUpdateResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface IEncryptionKeysApi {

    /**
     * The token can come from Session.getToken, which returns the session id.
     */
    @POST("/")
    Observable<EncryptionKeysUpdateResponse> updateEncryptionKeys(@Header("EverHelper-Session-ID") String sessionToken, @Body EncryptionKeysUpdateRequest request);

    @POST("/")
    Observable<EncryptionKeysGetResponse> getEncryptionKeys(@Header("EverHelper-Session-ID") String sessionToken, @Body EncryptionKeysGetRequest request);
}
