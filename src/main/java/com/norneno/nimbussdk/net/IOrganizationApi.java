/*
 * Fetches all organizations as one Single of a NimbusResult answer, sending the caller's session
 * token in the EverHelper-Session-ID header.
 */
package com.norneno.nimbussdk.net;

import com.norneno.nimbussdk.net.common.NimbusResult;
import com.norneno.nimbussdk.net.request.GetOrganizationsRequest;
import com.norneno.nimbussdk.net.response.OrganizationsBody;

import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

interface IOrganizationApi {

    @POST("/")
    Single<NimbusResult<OrganizationsBody>> getAllOrganizations(@Header("EverHelper-Session-ID") String sessionToken, @Body GetOrganizationsRequest request);
}
