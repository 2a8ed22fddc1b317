/*
 * Retrofit interface for workspace management: listing, sync state, creating, renaming, deleting
 * and transferring workspaces, moving objects between them, and handling members and invites. Each
 * method posts its request object to the root path with the EverHelper-Session-ID header, so the
 * operation is chosen by the body alone, and each returns an Observable that sends the call when
 * subscribed. Unlike the other API interfaces in this package it is public, so code elsewhere can
 * hold a reference to it.
 */
package com.norneno.nimbussdk.net;

import com.norneno.nimbussdk.net.request.WorkSpaceAddRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceDeleteRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceGetRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceInviteAddRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceInviteDeleteRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceInviteResendRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceInviteUpdateRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceInvitesGetRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceMemberDeleteRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceMemberUpdateRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceMembersGetRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceTransferObjectRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceTransferRequest;
import com.norneno.nimbussdk.net.request.WorkSpaceUpdateTitleRequest;
import com.norneno.nimbussdk.net.request.WorkSpacesGetForSyncRequest;
import com.norneno.nimbussdk.net.request.WorkSpacesGetRequest;
import com.norneno.nimbussdk.net.response.WorkSpaceDeleteResponse;
import com.norneno.nimbussdk.net.response.WorkSpaceInviteResponse;
import com.norneno.nimbussdk.net.response.WorkSpaceInvitesResponse;
import com.norneno.nimbussdk.net.response.WorkSpaceMemberResponse;
import com.norneno.nimbussdk.net.response.WorkSpaceMembersResponse;
import com.norneno.nimbussdk.net.response.WorkSpaceResponse;
import com.norneno.nimbussdk.net.response.WorkSpaceTransferObjectResponse;
import com.norneno.nimbussdk.net.response.WorkSpaceUpdateTitleResponse;
import com.norneno.nimbussdk.net.response.WorkSpacesResponse;
import com.norneno.nimbussdk.net.response.WorkSpacesSyncResponse;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

public interface IWorkSpaceApi {

    @POST("/")
    Observable<WorkSpaceTransferObjectResponse> transferObjectToAnotherWorkSpace(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceTransferObjectRequest request);

    /**
     * getWorkSpace, transferWorkSpace and addWorkSpace all return WorkSpaceResponse and share one
     * parsing path, so a change to that class affects all three.
     */
    @POST("/")
    Observable<WorkSpaceResponse> getWorkSpace(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceGetRequest request);

    @POST("/")
    Observable<WorkSpaceResponse> transferWorkSpace(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceTransferRequest request);

    @POST("/")
    Observable<WorkSpaceDeleteResponse> deleteWorkSpace(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceDeleteRequest request);

    @POST("/")
    Observable<WorkSpaceResponse> addWorkSpace(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceAddRequest request);

    /**
     * Renaming yields its own WorkSpaceUpdateTitleResponse, not WorkSpaceResponse, so handling
     * written for add or get does not apply to it.
     */
    @POST("/")
    Observable<WorkSpaceUpdateTitleResponse> updateWorkSpace(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceUpdateTitleRequest request);

    @POST("/")
    Observable<WorkSpacesResponse> getWorkSpaces(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpacesGetRequest request);

    /**
     * Sync state has its own request and WorkSpacesSyncResponse, separate from the plain list
     * returned by getWorkSpaces.
     */
    @POST("/")
    Observable<WorkSpacesSyncResponse> getWorkSpaceSync(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpacesGetForSyncRequest request);

    @POST("/")
    Observable<WorkSpaceMembersResponse> getWorkSpaceMembers(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceMembersGetRequest request);

    /**
     * Updating and deleting a member both return the singular WorkSpaceMemberResponse, while
     * listing returns the plural WorkSpaceMembersResponse.
     */
    @POST("/")
    Observable<WorkSpaceMemberResponse> updateWorkSpaceMember(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceMemberUpdateRequest request);

    @POST("/")
    Observable<WorkSpaceMemberResponse> deleteWorkSpaceMember(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceMemberDeleteRequest request);

    /**
     * Invite deletion, resend, update and addWorkSpaceMember all map to WorkSpaceInviteResponse.
     */
    @POST("/")
    Observable<WorkSpaceInviteResponse> deleteWorkSpaceInvite(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceInviteDeleteRequest request);

    /**
     * Lists invites with the plural WorkSpaceInvitesResponse, distinct from the singular type of
     * the single-invite calls.
     */
    @POST("/")
    Observable<WorkSpaceInvitesResponse> getWorkSpaceInvites(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceInvitesGetRequest request);

    @POST("/")
    Observable<WorkSpaceInviteResponse> resendWorkSpaceInvite(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceInviteResendRequest request);

    /**
     * Takes WorkSpaceInviteAddRequest and yields WorkSpaceInviteResponse, so the result is read
     * through the invite types even though the method name says member.
     */
    @POST("/")
    Observable<WorkSpaceInviteResponse> addWorkSpaceMember(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceInviteAddRequest request);

    @POST("/")
    Observable<WorkSpaceInviteResponse> updateWorkSpaceInvite(@Header("EverHelper-Session-ID") String sessionToken, @Body WorkSpaceInviteUpdateRequest request);

}
