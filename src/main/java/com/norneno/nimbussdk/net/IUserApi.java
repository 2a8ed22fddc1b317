/*
 * Retrofit interface for account calls: sign-in, sign-up, logout, password reminder, user info,
 * premium changes and social sign-in. Sign-in and sign-up post only a body, with no session
 * header; the other posts send the session ID. The premium and social methods are GETs to a full
 * URL passed on each call.
 */
package com.norneno.nimbussdk.net;

import com.norneno.nimbussdk.net.request.LogoutRequest;
import com.norneno.nimbussdk.net.request.RemindPasswordRequest;
import com.norneno.nimbussdk.net.request.SignInRequest;
import com.norneno.nimbussdk.net.request.SignUpRequest;
import com.norneno.nimbussdk.net.request.UserInfoRequest;
import com.norneno.nimbussdk.net.response.LogoutResponse;
import com.norneno.nimbussdk.net.response.RemindPasswordResponse;
import com.norneno.nimbussdk.net.response.SignInBySocialNetworkResponse;
import com.norneno.nimbussdk.net.response.SignInResponse;
import com.norneno.nimbussdk.net.response.SignUpResponse;
import com.norneno.nimbussdk.net.response.UserInfoResponse;
import com.norneno.nimbussdk.net.response.UserUnlockPremiumResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

interface IUserApi {
    @POST("/")
    Observable<SignInResponse> signIn(@Body SignInRequest request);

    @POST("/")
    Observable<LogoutResponse> logout(@Header("EverHelper-Session-ID") String sessionToken, @Body LogoutRequest request);

    @POST("/")
    Observable<SignUpResponse> signUp(@Body SignUpRequest request);

    @POST("/")
    Observable<RemindPasswordResponse> remindPassword(@Header("EverHelper-Session-ID") String sessionToken, @Body RemindPasswordRequest request);

    @POST("/")
    Observable<UserInfoResponse> userInfo(@Header("EverHelper-Session-ID") String sessionToken, @Body UserInfoRequest request);

    @GET
    Observable<UserUnlockPremiumResponse> unlockPremium(@Header("EverHelper-Session-ID") String sessionToken, @Url String url);

    @GET
    Observable<UserUnlockPremiumResponse> updatePremium(@Header("EverHelper-Session-ID") String sessionToken, @Url String url);

    /**
     * Retrofit appends oauth_email_key as an encoded query parameter to the given URL, after any
     * query it already holds.
     */
    @GET
    Observable<SignInBySocialNetworkResponse> signInByGooglePlus(@Url String url, @Query("oauth_email_key") String emailKey);

    @GET
    Observable<SignInBySocialNetworkResponse> signInByFacebook(@Url String url, @Query("oauth_email_key") String emailKey);
}
