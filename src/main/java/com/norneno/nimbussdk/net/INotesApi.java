/*
 * Retrofit interface for the note operations. All but one method POST to the root path with the
 * session ID in the EverHelper-Session-ID header and the request object as body, so the server
 * tells operations apart only by what each request body carries, not by URL. Results arrive as
 * RxJava streams parsed into the matching response class, and a call is sent only when subscribed.
 * The short-link method is the exception: it posts a form field to a full address given per call
 * and sends no session header.
 */
package com.norneno.nimbussdk.net;

import com.norneno.nimbussdk.net.request.GetRemovedItemsRequest;
import com.norneno.nimbussdk.net.request.NotesAccountRequest;
import com.norneno.nimbussdk.net.request.CollaborativeTokenRequest;
import com.norneno.nimbussdk.net.request.NotesAnnotateRequest;
import com.norneno.nimbussdk.net.request.NotesConvertRequest;
import com.norneno.nimbussdk.net.request.NotesDuplicateRequest;
import com.norneno.nimbussdk.net.request.NotesGetAllRequest;
import com.norneno.nimbussdk.net.request.NotesGetAnnotationRequest;
import com.norneno.nimbussdk.net.request.NotesGetAnnotationsExcerptsRequest;
import com.norneno.nimbussdk.net.request.NotesGetFoldersRequest;
import com.norneno.nimbussdk.net.request.NotesGetStructureRequest;
import com.norneno.nimbussdk.net.request.NotesGetTagsRequest;
import com.norneno.nimbussdk.net.request.NotesInviteRequest;
import com.norneno.nimbussdk.net.request.NotesSearchAnnotationsRequest;
import com.norneno.nimbussdk.net.request.NotesSearchRequest;
import com.norneno.nimbussdk.net.request.NotesShareRequest;
import com.norneno.nimbussdk.net.request.NotesTotalAmountRequest;
import com.norneno.nimbussdk.net.request.NotesUnShareRequest;
import com.norneno.nimbussdk.net.request.NotesUpdateRequest;
import com.norneno.nimbussdk.net.response.CollaborativeTokenResponse;
import com.norneno.nimbussdk.net.response.GetRemovedItemsResponse;
import com.norneno.nimbussdk.net.response.NoteSearchResponse;
import com.norneno.nimbussdk.net.response.NotesAccountResponse;
import com.norneno.nimbussdk.net.response.NotesAnnotateResponse;
import com.norneno.nimbussdk.net.response.NotesConvertResponse;
import com.norneno.nimbussdk.net.response.NotesDuplicateResponse;
import com.norneno.nimbussdk.net.response.NotesGetAllResponse;
import com.norneno.nimbussdk.net.response.NotesGetAnnotationResponse;
import com.norneno.nimbussdk.net.response.NotesGetFoldersResponse;
import com.norneno.nimbussdk.net.response.NotesGetStructureResponse;
import com.norneno.nimbussdk.net.response.NotesGetTagsResponse;
import com.norneno.nimbussdk.net.response.NotesInviteResponse;
import com.norneno.nimbussdk.net.response.NotesSearchResponse;
import com.norneno.nimbussdk.net.response.NotesShareResponse;
import com.norneno.nimbussdk.net.response.NotesTotalAmountResponse;
import com.norneno.nimbussdk.net.response.NotesUnShareResponse;
import com.norneno.nimbussdk.net.response.NotesUpdateResponse;
import com.norneno.nimbussdk.net.response.entities.NotesGetAnnotationsExcerptsResponse;
import com.norneno.nimbussdk.net.response.entities.ShortUrl;

import io.reactivex.Observable;
import io.reactivex.Single;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

interface INotesApi {
    /**
     * getFullNotes and getStructureNotes hit the same path; what comes back depends on the request
     * type, NotesGetAllRequest or NotesGetStructureRequest.
     */
    @POST("/")
    Observable<NotesGetAllResponse> getFullNotes(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesGetAllRequest request);

    @POST("/")
    Observable<NotesGetStructureResponse> getStructureNotes(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesGetStructureRequest request);

    /**
     * This response type lives in response.entities, unlike the other responses here, so its
     * import differs from theirs.
     */
    @POST("/")
    Observable<NotesGetAnnotationsExcerptsResponse> getAnnotationsExcerpts(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesGetAnnotationsExcerptsRequest request);

    @POST("/")
    Observable<NotesGetFoldersResponse> getFolders(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesGetFoldersRequest request);

    /**
     * Each subscription issues a new POST, so resubscribing or retrying sends the same update to
     * the server again.
     */
    @POST("/")
    Observable<NotesUpdateResponse> updateNotes(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesUpdateRequest request);

    /**
     * As with every call here, a null sessionToken makes Retrofit omit the header instead of
     * sending an empty one.
     */
    @POST("/")
    Observable<NotesGetTagsResponse> getTags(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesGetTagsRequest request);

    @POST("/")
    Observable<NotesShareResponse> shareNotes(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesShareRequest request);

    @POST("/")
    Observable<NotesUnShareResponse> unShareNotes(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesUnShareRequest request);

    @POST("/")
    Observable<NotesAccountResponse> account(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesAccountRequest request);

    @POST("/")
    Observable<NotesInviteResponse> invite(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesInviteRequest request);

    @POST("/")
    Observable<NotesAnnotateResponse> noteAnnotate(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesAnnotateRequest request);

    @POST("/")
    Observable<GetRemovedItemsResponse> getRemovedItems(@Header("EverHelper-Session-ID") String sessionToken, @Body GetRemovedItemsRequest request);

    /**
     * notesSearch and searchNoteAnnotations share the path but return different types,
     * NotesSearchResponse versus NoteSearchResponse; the names differ by one letter, so check the
     * import when editing.
     */
    @POST("/")
    Observable<NotesSearchResponse> notesSearch(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesSearchRequest request);

    @POST("/")
    Observable<NotesTotalAmountResponse> getNotesTotalAmount(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesTotalAmountRequest request);

    @POST("/")
    Observable<NotesGetAnnotationResponse> getAnnotation(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesGetAnnotationRequest request);

    @POST("/")
    Observable<NoteSearchResponse> searchNoteAnnotations(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesSearchAnnotationsRequest request);

    /**
     * Single instead of Observable: exactly one response or one error, which fits a one-shot
     * conversion; duplicateNote below behaves the same way.
     */
    @POST("/")
    Single<NotesConvertResponse> convertNoteToV2(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesConvertRequest request);

    @POST("/")
    Single<NotesDuplicateResponse> duplicateNote(@Header("EverHelper-Session-ID") String sessionToken, @Body NotesDuplicateRequest request);

    /**
     * The token is not cached here; every subscription makes a fresh request and emits one
     * response before completing.
     */
    @POST("/")
    Observable<CollaborativeTokenResponse> getCollaborativeToken(@Header("EverHelper-Session-ID") String sessionToken, @Body CollaborativeTokenRequest request);

    /**
     * Asks the link shortener at url for a short form of sourceUrl.
     */
    @FormUrlEncoded
    @POST
    Single<ShortUrl> getShortUrl(@Field("url") String sourceUrl, @Url String url);
}
