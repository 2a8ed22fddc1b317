/*
 * Reads the feature trials with a GET to a caller-given address, sending the session token as a
 * header.
 */
package com.norneno.nimbussdk.net;

import com.norneno.nimbussdk.net.response.FeatureTrialsResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

interface ITrialsApi {

    @GET
    Observable<FeatureTrialsResponse> getTrials(@Header("EverHelper-Session-ID") String sessionToken, @Url String url);
}
