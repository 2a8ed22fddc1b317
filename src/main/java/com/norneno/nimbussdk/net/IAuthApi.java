/*
 * Retrofit declarations of the sign-up, sign-in, social sign-in, challenge and password-reminder
 * calls, each giving an RxJava stream of the parsed service answer; none sends a session header.
 */
package com.norneno.nimbussdk.net;

import com.norneno.nimbussdk.net.common.NimbusResult;
import com.norneno.nimbussdk.net.request.ChallengeRequest;
import com.norneno.nimbussdk.net.request.RemindPasswordRequest;
import com.norneno.nimbussdk.net.request.SignInRequest;
import com.norneno.nimbussdk.net.request.SignUpRequest;
import com.norneno.nimbussdk.net.response.RemindPasswordResponse;
import com.norneno.nimbussdk.net.response.SessionBody;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Calls made without a session: each one that succeeds gives a new session.
 */
interface IAuthApi {

    @POST("/")
    Observable<NimbusResult<SessionBody>> signUp(@Body SignUpRequest request);

    /**
     * Sign-up and sign-in both post to the root path, so only the request body type tells them
     * apart.
     */
    @POST("/")
    Observable<NimbusResult<SessionBody>> signIn(@Body SignInRequest request);

    /**
     * The token of the social network's sign-in goes as oauth_email_key.
     */
    @GET
    Observable<NimbusResult<SessionBody>> signInByGooglePlus(@Url String url, @Query("oauth_email_key") String token);

    @GET
    Observable<NimbusResult<SessionBody>> signInByFacebook(@Url String url, @Query("oauth_email_key") String token);

    /**
     * Returned as a Single, where the other calls return Observables.
     */
    @POST("/")
    Single<NimbusResult<SessionBody>> confirmChallenge(@Body ChallengeRequest request);

    /**
     * Parsed straight into RemindPasswordResponse, not wrapped in NimbusResult like the session
     * calls.
     */
    @POST("/")
    Observable<RemindPasswordResponse> remindPassword(@Body RemindPasswordRequest request);
}
