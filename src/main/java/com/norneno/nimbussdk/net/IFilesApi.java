/*
 * Retrofit interface for the file pre-upload call, sending one multipart part with the session ID
 * header and emitting the parsed response.
 */
package com.norneno.nimbussdk.net;

import com.norneno.nimbussdk.net.response.FilesPreuploadResponse;

import io.reactivex.Observable;

import okhttp3.MultipartBody;

import retrofit2.http.Header;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

interface IFilesApi {

    /**
     * The leading slash resolves against the host root of the base URL.
     */
    @Multipart
    @POST("/" + ApiConst.ACTION_FILES_PREUPLOAD)
    Observable<FilesPreuploadResponse> filesPreupload(@Header("EverHelper-Session-ID") String sessionToken,
                                                      @Part MultipartBody.Part requestData);

}
