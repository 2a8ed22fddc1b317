/*
 * Wraps the Nimbus web service behind RxJava streams for sign-in, account data, note sync, search
 * and annotations, sharing, encryption keys, work spaces and organizations. Most methods read the
 * current session id from NimbusSDK's AccountManager and send a request through one of eight
 * injected service interfaces. Most replies then pass through
 * NimbusErrorHandler.throwNimbusApiErrorIfExist, which turns a server error code into a
 * NimbusException, and many methods translate chosen NimbusError values into domain exceptions
 * such as WorkSpacePermissionError or WorkSpacesNotPreparedError. Every sign-in path ends in
 * handleUserInfo, which fills AccountManager and then calls account(), so a stored session is the
 * precondition for almost every other call. Sync reads pass the per-folder last-update time kept
 * in AccountManager so the server returns only changes.
 */
package com.norneno.nimbussdk.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.MimeTypeMap;

import co.lorretia.core.utils.Logger;

import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.beans.enums.Organization;
import com.norneno.nimbussdk.net.beans.enums.Privilege;
import com.norneno.nimbussdk.net.beans.enums.Role;
import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;
import com.norneno.nimbussdk.net.exception.AttachmentSizeLimitException;
import com.norneno.nimbussdk.net.exception.FolderNotFoundException;
import com.norneno.nimbussdk.net.exception.NoNeedDownloadSyncException;
import com.norneno.nimbussdk.net.exception.NoteNotFoundException;
import com.norneno.nimbussdk.net.exception.NotesCountLimitException;
import com.norneno.nimbussdk.net.exception.collaboration.CollaborativeTokenNotFoundException;
import com.norneno.nimbussdk.net.exception.common.ErrorCodes;
import com.norneno.nimbussdk.net.exception.common.NimbusError;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;
import com.norneno.nimbussdk.net.exception.common.NimbusException;
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectAttachmentSizeLimitError;
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectNotFoundError;
import com.norneno.nimbussdk.net.exception.workspace.TransferObjectNotesCountSizeLimitError;
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacePermissionError;
import com.norneno.nimbussdk.net.exception.workspace.WorkSpaceResendInviteQuotaExceed;
import com.norneno.nimbussdk.net.exception.workspace.WorkSpaceSendInviteQuotaExceed;
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacesMoreThanLimitError;
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacesNotPreparedError;
import com.norneno.nimbussdk.net.request.ChallengeRequest;
import com.norneno.nimbussdk.net.request.CollaborativeTokenRequest;
import com.norneno.nimbussdk.net.request.EncryptionKeysGetRequest;
import com.norneno.nimbussdk.net.request.EncryptionKeysUpdateRequest;
import com.norneno.nimbussdk.net.request.GetOrganizationsRequest;
import com.norneno.nimbussdk.net.request.GetRemovedItemsRequest;
import com.norneno.nimbussdk.net.request.LogoutRequest;
import com.norneno.nimbussdk.net.request.NotesAccountRequest;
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
import com.norneno.nimbussdk.net.request.RemindPasswordRequest;
import com.norneno.nimbussdk.net.request.SignInRequest;
import com.norneno.nimbussdk.net.request.SignUpRequest;
import com.norneno.nimbussdk.net.request.UserInfoRequest;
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
import com.norneno.nimbussdk.net.response.EncryptionKeysUpdateResponse;
import com.norneno.nimbussdk.net.response.GetRemovedItemsResponse;
import com.norneno.nimbussdk.net.response.NoteSearchResponse;
import com.norneno.nimbussdk.net.response.NotesAccountResponse;
import com.norneno.nimbussdk.net.response.NotesGetAllResponse;
import com.norneno.nimbussdk.net.response.NotesGetAnnotationResponse;
import com.norneno.nimbussdk.net.response.NotesGetStructureResponse;
import com.norneno.nimbussdk.net.response.NotesInviteResponse;
import com.norneno.nimbussdk.net.response.NotesSearchResponse;
import com.norneno.nimbussdk.net.response.NotesTotalAmountResponse;
import com.norneno.nimbussdk.net.response.RemindPasswordResponse;
import com.norneno.nimbussdk.net.response.entities.Annotation;
import com.norneno.nimbussdk.net.response.entities.CollaborateToken;
import com.norneno.nimbussdk.net.response.entities.EncryptionKey;
import com.norneno.nimbussdk.net.response.entities.FieldsUpdate;
import com.norneno.nimbussdk.net.response.entities.NotesGetAnnotationsExcerptsResponse;
import com.norneno.nimbussdk.net.response.entities.OrganizationEntity;
import com.norneno.nimbussdk.net.response.entities.Premium;
import com.norneno.nimbussdk.net.response.entities.SearchItem;
import com.norneno.nimbussdk.net.response.entities.ShortUrl;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;
import com.norneno.nimbussdk.net.response.entities.SyncNoteDownloadEntity;
import com.norneno.nimbussdk.net.response.entities.UpdatedWorkSpace;
import com.norneno.nimbussdk.net.response.entities.WorkSpace;
import com.norneno.nimbussdk.net.response.entities.WorkSpaceSync;
import com.norneno.nimbussdk.net.response.entities.interfaces.IMember;
import com.norneno.nimbussdk.net.response.entities.interfaces.IWorkSpaceMember;
import com.norneno.nimbussdk.utils.ContactsHandler;
import com.norneno.nimbussdk.utils.RetryObservableWithDelay;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kotlin.Triple;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Keeps no mutable state of its own beyond the service interfaces; session, user data and sync
 * times live in NimbusSDK.getAccountManager(). Most methods read the session when they are called,
 * not when the returned stream is subscribed, so a stream built before sign-in still carries the
 * session id that was current when it was built.
 */
@SuppressWarnings("WeakerAccess")
public class API {

    /**
     * Page size for getNotesStructure: each structure request asks for this many notes, and page
     * offsets advance in steps of it (0, 500, 1000, ...).
     */
    private final int NOTES_PER_REQUEST = 500;

    /**
     * Service interfaces handed to the constructor; each method uses the one for its area, and
     * only the constructor assigns them.
     */
    private IAuthApi authApi;
    private IUserApi userApi;
    private IFilesApi filesApi;
    private INotesApi notesApi;
    private IEncryptionKeysApi encryptionApi;
    private ITrialsApi trialsApi;
    private IWorkSpaceApi workSpaceApi;
    private IOrganizationApi organizationApi;

    /**
     * Stores the eight interfaces as given, without checks or calls, so a null interface surfaces
     * only when a method that uses it runs.
     */
    public API(IAuthApi authApi,
               IUserApi userApi,
               IFilesApi filesApi,
               INotesApi notesApi,
               IEncryptionKeysApi encryptionApi,
               ITrialsApi trialsApi,
               IWorkSpaceApi workSpaceApi,
               IOrganizationApi organizationApi) {
        this.authApi = authApi;
        this.userApi = userApi;
        this.filesApi = filesApi;
        this.notesApi = notesApi;
        this.encryptionApi = encryptionApi;
        this.trialsApi = trialsApi;
        this.workSpaceApi = workSpaceApi;
        this.organizationApi = organizationApi;
    }

    /**
     * Registers a new account and, on success, signs straight in by loading user info with the
     * session id the server returns.
     */
    public Completable signUp(String login, String password) {
        // The login is lowercased so that "AbC" and "abc" reach the server alike; a null or empty
        // login is passed through unchanged, since calling toLowerCase on null would throw.
        String loginToLowerCase = !TextUtils.isEmpty(login) ? login.toLowerCase() : login;
        // Locale.toString gives a value such as en_US; it is sent with the fixed "nimbus" value as
        // part of the sign-up request.
        String lng = Locale.getDefault().toString();

        // The error check runs before flatMapCompletable, so a rejected sign-up ends the
        // Completable with a NimbusException and handleUserInfo never runs.
        return authApi
                .signUp(new SignUpRequest(loginToLowerCase, password, "nimbus", lng))
                .doOnNext(NimbusErrorHandler::throwNimbusApiErrorIfExist)
                .flatMapCompletable(result -> handleUserInfo(result.component1().getSessionId()));
    }

    /**
     * Password sign-in; the login is lowercased exactly as in signUp, so accounts created there
     * are found again here.
     */
    public Completable signIn(String login, String password) {
        String nimbusName = !TextUtils.isEmpty(login) ? login.toLowerCase() : login;

        // Completes only after handleUserInfo has stored user, premium and account data for the
        // new session.
        return authApi
                .signIn(new SignInRequest(nimbusName, password))
                .doOnNext(NimbusErrorHandler::throwNimbusApiErrorIfExist)
                .flatMapCompletable(result -> handleUserInfo(result.component1().getSessionId()));
    }

    /**
     * Exchanges a session id obtained from the social provider at the fixed endpoint in ApiConst;
     * the server's reply carries its own session id, and that one is what handleUserInfo stores.
     */
    public Completable signInByGooglePlus(String sessionId) {
        String url = ApiConst.BASE_GOOGLE_PLUS_AUTH_URL;

        return authApi
                .signInByGooglePlus(url, sessionId)
                .doOnNext(NimbusErrorHandler::throwNimbusApiErrorIfExist)
                .flatMapCompletable(result -> handleUserInfo(result.component1().getSessionId()));
    }

    /**
     * Same flow as signInByGooglePlus against the Facebook endpoint from ApiConst.
     */
    public Completable signInByFacebook(String sessionId) {
        String url = ApiConst.BASE_FACEBOOK_AUTH_URL;

        return authApi
                .signInByFacebook(url, sessionId)
                .doOnNext(NimbusErrorHandler::throwNimbusApiErrorIfExist)
                .flatMapCompletable(result -> handleUserInfo(result.component1().getSessionId()));
    }

    /**
     * Performs no authentication step: the given session id is used directly to load user info,
     * and any server error from that call ends the Completable with an error instead of storing
     * the session.
     */
    public Completable singInByToken(String sessionId) {
        return handleUserInfo(sessionId);
    }

    /**
     * Sends the confirmation code with the login; a reply that passes the error check may still
     * carry no session.
     */
    public Completable confirmChallenge(String confirmationCode, String login) {
        return authApi
                .confirmChallenge(new ChallengeRequest(login, confirmationCode))
                .doOnSuccess(NimbusErrorHandler::throwNimbusApiErrorIfExist)
                .flatMapCompletable(sessionResponseNimbusResult -> {
                    String sessionId = sessionResponseNimbusResult.component1().getSessionId();
                    // An empty session id means the challenge was accepted without a sign-in, so
                    // the Completable completes without touching AccountManager; callers cannot
                    // tell the two outcomes apart by completion alone.
                    if (!TextUtils.isEmpty(sessionId)) {
                        return handleUserInfo(sessionId);
                    } else {
                        return Completable.complete();
                    }
                });
    }

    /**
     * throwNimbusApiErrorIfExist doubles as a mapping function here: it returns the reply it was
     * given when there is no error, so the reply itself is emitted.
     */
    public Observable<RemindPasswordResponse> remindPassword(String email) {
        return authApi.remindPassword(new RemindPasswordRequest(email))
                .map(NimbusErrorHandler::throwNimbusApiErrorIfExist);
    }

    public Completable logout() {
        // The session id must be read before clearAccountSession, which drops it; clearing happens
        // as soon as logout() is called, even if the returned Completable is never subscribed.
        final String sessionId = NimbusSDK.getAccountManager().getAccountSession().getSessionId();
        NimbusSDK.getAccountManager().clearAccountSession();
        // The server request only informs the server: onErrorComplete turns any failure into
        // completion, so the local sign-out stands whether or not the request succeeds.
        return userApi
                .logout(sessionId, new LogoutRequest())
                .flatMapCompletable(logoutResponseNimbusResult -> Completable.complete())
                .onErrorComplete();
    }

    /**
     * Loads the user profile for sessionId, stores it in AccountManager, then calls account() so
     * the share-notes email is stored too; the Completable ends only after both requests.
     */
    public Completable handleUserInfo(String sessionId) {
        return userApi
                .userInfo(sessionId, new UserInfoRequest())
                .map(result -> {
                    // Checked before any write, so a rejected session id never replaces the
                    // session currently stored in AccountManager.
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    AccountManager accountManager = NimbusSDK.getAccountManager();
                    accountManager.setUserId(result.body.user_id);
                    accountManager.setUserLogin(result.body.login);
                    // The login is also stored as the unique user name and as the session's user,
                    // so all three stay identical after every user-info load.
                    accountManager.setUniqueUserName(result.body.login);
                    accountManager.setAccountSession(new AccountManager.Session(result.body.login, sessionId));
                    accountManager.setRegisterDate(result.body.register_date);
                    final Premium premium = result.getPremium();
                    // A missing premium block counts as a free account: both flags become false
                    // and the start date, end date and source become empty strings rather than
                    // null.
                    accountManager.setPremiumActive(premium != null && premium.active);
                    accountManager.setBusiness(premium != null && premium.is_business);
                    accountManager.setPremiumStartDate(premium != null ? premium.start_date : "");
                    accountManager.setPremiumEndDate(premium != null ? premium.end_date : "");
                    accountManager.setPremiumSource(premium != null ? premium.source : "");
                    // Usage and limits are written only when the server sends them; otherwise
                    // AccountManager keeps whatever values it had from an earlier load.
                    if (result.body.usage != null) {
                        accountManager.setUsage(result.body.usage.current, result.body.usage.max, result.body.days_to_quota_reset);
                    }
                    if (result.body.limits != null) {
                        accountManager.setLimits(result.body.limits.noteSize, result.body.limits.attachmentSize);
                    }
                    // The body is emitted only to trigger the next step, which ignores it; because
                    // account() retries on WorkSpacesNotPreparedError, handleUserInfo can take
                    // several retry rounds to complete for a fresh account.
                    return result.body;
                })
                .flatMap(userInfoW -> account())
                .flatMapCompletable(notesAccountWDataWrapper -> Completable.complete());
    }

    /**
     * Reads the trial counters for the given OS, stores value, max and exceeded in AccountManager,
     * and emits the exceeded flag.
     */
    public Observable<Boolean> getFeatureTrials(String os, String version) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        String url = ApiConst.getTrialFeaturesUrl(os);
        // This reply is not passed through throwNimbusApiErrorIfExist, so only stream errors reach
        // onErrorResumeNext.
        return trialsApi.getTrials(session.getSessionId(), url)
                .map(FeatureTrialsResponse -> {
                    NimbusSDK.getAccountManager().updateTrials(
                            FeatureTrialsResponse.value,
                            FeatureTrialsResponse.max,
                            FeatureTrialsResponse.exceeded);
                    return FeatureTrialsResponse.exceeded;
                }).onErrorResumeNext((Throwable throwable) -> Observable.just(true));
    }

    /**
     * Asks the server to annotate a stored attachment: the id goes in the first request slot with
     * the other two left null, and the reply's annotation is emitted after the error check.
     */
    public Observable<Annotation> attachmentAnnotate(String globalId) {
        AccountManager.Session accountSession = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .noteAnnotate(accountSession.getSessionId(), new NotesAnnotateRequest(globalId, null, null))
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return result.body.annotation;
                });
    }

    /**
     * Annotates a temporary upload instead: its id goes in the second slot together with the
     * "business_card" type.
     */
    public Observable<Annotation> annotateTempAttachment(String global_id) {
        AccountManager.Session accountSession = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .noteAnnotate(accountSession.getSessionId(), new NotesAnnotateRequest(null, global_id, "business_card"))
                .map(result -> {
                    // NOT_FOUND is checked before the generic error check, so a missing temp file
                    // yields an empty Annotation and the stream succeeds; any other error code
                    // still throws.
                    if (result.errorCode == NimbusError.NOT_FOUND.getErrorCode()) {
                        return new Annotation();
                    }
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return result.body.annotation;
                });
    }

    /**
     * Sends the purchase receipt to the billing URL built by ApiConst, then reloads user info so
     * AccountManager's premium flags reflect the purchase before true is emitted.
     */
    public Observable<Boolean> unlockPremium(String productId, final String receipt) {
        final AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        final String url = ApiConst.getBillingUrl(productId, receipt);
        Logger.d("unlockPremium", "url::'" + url + "'");
        return userApi.unlockPremium(session.getSessionId(), url)
                .flatMap(UserUnlockPremiumResponse -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(UserUnlockPremiumResponse);
                    // andThen makes true wait for handleUserInfo; if that reload fails, the whole
                    // stream fails even though the billing call succeeded.
                    return handleUserInfo(session.getSessionId()).andThen(Observable.just(true));
                });
    }

    /**
     * Same flow as unlockPremium, but against the billing update URL from ApiConst, for a purchase
     * that is being renewed or changed.
     */
    public Observable<Boolean> updatePremium(String productId, final String receipt) {
        final AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        final String url = ApiConst.getBillingUpdateUrl(productId, receipt);
        Logger.d("unlockPremium", "url::'" + url + "'");
        return userApi.updatePremium(session.getSessionId(), url)
                .flatMap(UserUnlockPremiumResponse -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(UserUnlockPremiumResponse);
                    return handleUserInfo(session.getSessionId()).andThen(Observable.just(true));
                });
    }

    /**
     * Uploads a local file and emits the id the server assigns to it; filesPreupload delegates
     * here.
     */
    public Single<String> uploadFile(String path, String ext) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String contentType = null;
        if (ext != null) {
            // ext may already be a MIME type (any value with a slash, such as image/png) or a bare
            // extension such as png, which MimeTypeMap maps to image/png; an unknown extension
            // gives null.
            contentType = ext.contains("/") ? ext : mime.getMimeTypeFromExtension(ext);
        }

        File file = new File(path);
        // The part is named file1 and the reply is read back from files.file1, so the two names
        // must change together; a null content type is sent as application/octet-stream.
        MultipartBody.Part body = MultipartBody.Part.createFormData(
                "file1",
                file.getName(),
                RequestBody.create(MediaType.parse(contentType == null ? "application/octet-stream" : contentType), file)
        );

        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return filesApi
                .filesPreupload(session.getSessionId(), body)
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return result.body.files.file1;
                })
                .lastOrError();
    }

    /**
     * Fetches the structure of all notes in a folder changed since the stored sync time, emitted
     * as a Triple of the server's last update time, the notes and their update map keyed by note
     * id.
     */
    public Observable<Triple<Long, List<SyncNoteDownloadEntity>, Map<String, FieldsUpdate>>> getNotesStructure(String folderId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        // The sync time is read once here and reused for every page, so all pages ask for the same
        // change window even if AccountManager changes meanwhile.
        long lastUpdateTime = NimbusSDK.getAccountManager().getLastUpdateTime(folderId);

        return getNotesTotalAmount(folderId)
                .flatMap(amount -> {
                    // With no changes the server time is returned with an empty list and map, and
                    // no structure request is sent.
                    if (amount.second == 0) {
                        return Observable.just(new Triple<>(amount.first, new ArrayList(), new HashMap()));
                    }

                    // Page count is total / 500 + 1 in integer division: 1200 notes give 3 pages
                    // at offsets 0, 500 and 1000; exactly 1000 notes also give 3 pages, the last
                    // at offset 1000.
                    return Observable.range(0, amount.second / NOTES_PER_REQUEST + 1)
                            .map(i -> i * NOTES_PER_REQUEST)
                            .flatMap(offset -> notesApi
                                    .getStructureNotes(
                                            session.getSessionId(),
                                            new NotesGetStructureRequest(
                                                    new NotesGetStructureRequest.RequestBody(
                                                            folderId,
                                                            lastUpdateTime,
                                                            offset,
                                                            NOTES_PER_REQUEST
                                                    )
                                            )
                                    )
                                    .map(result -> NimbusErrorHandler.throwNimbusApiErrorIfExist(result).body)
                            )
                            .toList()
                            .toObservable()
                            .map(notes -> {
                                List<SyncNoteDownloadEntity> entities = new ArrayList<>();
                                Map<String, FieldsUpdate> updates = new HashMap<>();

                                // Page bodies are merged into one list and one map; if two pages
                                // carry an update for the same note id, the page that arrived
                                // later wins.
                                for (NotesGetStructureResponse.Body b : notes) {
                                    entities.addAll(b.getNotes());
                                    updates.putAll(b.getUpdates());
                                }

                                return new Triple<>(amount.first, entities, updates);
                            });
                });
    }

    /**
     * Asks how many notes in the folder changed since the stored sync time, returning the server's
     * last update time first and the count second.
     */
    private Observable<Pair<Long, Integer>> getNotesTotalAmount(String folderId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        long lastUpdateTime = NimbusSDK.getAccountManager().getLastUpdateTime(folderId);

        return notesApi
                .getNotesTotalAmount(
                        session.getSessionId(),
                        new NotesTotalAmountRequest(
                                lastUpdateTime,
                                folderId
                        )
                )
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    NotesTotalAmountResponse.Body responseBody = result.body;
                    return new Pair<>(responseBody.last_update_time, responseBody.totalAmount);
                });
    }

    /**
     * Fetches the structure for one note by its id and folder id, pairing the matching note entity
     * with its update entry.
     */
    public Observable<Pair<FieldsUpdate, SyncNoteDownloadEntity>> getNoteStructure(String globalIdNote, String globalIdFolder) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();

        return notesApi
                .getStructureNotes(
                        session.getSessionId(),
                        new NotesGetStructureRequest(
                                new NotesGetStructureRequest.RequestBody(
                                        globalIdNote,
                                        globalIdFolder
                                )
                        )
                )
                .flatMap(result -> Flowable
                        .fromIterable(result.body.getNotes())
                        .filter(f -> f.global_id.equals(globalIdFolder))
                        .lastOrError()
                        .toObservable()
                        .map(f -> new Pair<>(result.body.getUpdate(f.global_id), f))
                );
    }

    /**
     * Emits true when a full-note request for the note in that folder returns at least one note,
     * false when the list is empty; server errors fail the stream rather than emit false.
     */
    public Observable<Boolean> isNoteExistOnServer(String folderGlobalId, String noteGlobalId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .getFullNotes(
                        session.getSessionId(),
                        new NotesGetAllRequest(
                                folderGlobalId,
                                noteGlobalId
                        )
                )
                .map(response -> NimbusErrorHandler.throwNimbusApiErrorIfExist(response).body)
                .flatMap(body -> Observable.just(body.notes.size() > 0));
    }

    /**
     * Lists items removed from the folder since its stored sync time, so the caller can delete
     * them locally.
     */
    public Observable<GetRemovedItemsResponse.Body> getRemovedItems(String folderGlobalId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        long lastUpdateTime = NimbusSDK.getAccountManager().getLastUpdateTime(folderGlobalId);
        return notesApi
                .getRemovedItems(
                        session.getSessionId(),
                        new GetRemovedItemsRequest(
                                lastUpdateTime,
                                folderGlobalId
                        )
                )
                .map(response -> NimbusErrorHandler.throwNimbusApiErrorIfExist(response).body);
    }

    /**
     * Loads the full note and fails with NoteNotFoundException, carrying parent_id, when the
     * server finds nothing.
     */
    public Observable<NotesGetAllResponse.Body> getFullNote(String parent_id, String global_id) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi.getFullNotes(session.getSessionId(), new NotesGetAllRequest(parent_id, global_id))
                .map(response -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(response);
                    // A result counts only if it has at least one note and the first note's
                    // parent_id is not the fixed marker compared case-insensitively here;
                    // otherwise it is reported as not found.
                    if (response.body.totalAmount > 0 && !response.body.notes.get(0).parent_id.equalsIgnoreCase("JESUS_CHRIST")) {
                        return response.body;
                    } else {
                        throw new NoteNotFoundException(parent_id);
                    }
                });
    }

    /**
     * Searches everywhere for the text, scoped by noteGlobalId, asking for results from index 0
     * with a limit of 9999.
     */
    public Single<NotesSearchResponse> searchNotes(String text, String noteGlobalId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .notesSearch(session.getSessionId(),
                        new NotesSearchRequest(
                                text,
                                noteGlobalId,
                                NotesSearchRequest.LOCATION.EVERYWHERE,
                                new NotesSearchRequest.RequestBody.Limit(0, 9999)
                        ))
                .singleOrError()
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return result;
                });
    }

    /**
     * Searches the text inside the note's annotations; the whole reply is emitted once the error
     * check passes.
     */
    public Observable<NoteSearchResponse> searchNoteAnnotations(String noteGlobalId, String text, String searchType) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .searchNoteAnnotations(session.getSessionId(),
                        new NotesSearchAnnotationsRequest(
                                text,
                                noteGlobalId
                        ))
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return result;
                });
    }

    /**
     * Fetches the annotation for a search hit's attachment and sets that attachment on the reply,
     * so callers merging several of these streams can tell which annotation belongs to which
     * attachment.
     */
    public Observable<NotesGetAnnotationResponse> getAttachmentAnnotation(SearchItem.Attachment attachment) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi.getAnnotation(session.getSessionId(), new NotesGetAnnotationRequest(attachment.attachmentGlobalId))
                .map(response -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(response);
                    response.attachment = attachment;
                    return response;
                });
    }

    /**
     * Returns an existing annotation, or, when the server reports NOT_FOUND, asks the server to
     * create one through attachmentAnnotate and emits that instead.
     */
    public Observable<Annotation> getAttachmentAnnotation(String global_id) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .getAnnotation(session.getSessionId(),
                        new NotesGetAnnotationRequest(global_id)
                )
                .flatMap(response -> {
                    // NOT_FOUND must be tested before throwNimbusApiErrorIfExist, which would
                    // otherwise turn it into an error and skip the fallback request.
                    if (response.errorCode == NimbusError.NOT_FOUND.getErrorCode()) {
                        return attachmentAnnotate(global_id);
                    } else {
                        NimbusErrorHandler.throwNimbusApiErrorIfExist(response);
                        return Observable.just(response.body.annotation);
                    }
                });
    }

    /**
     * Same upload as uploadFile; the second argument may be either a MIME type or an extension.
     */
    public Single<String> filesPreupload(String path, String mimeType) {
        return uploadFile(path, mimeType);
    }

    /**
     * Fetches annotation excerpts for the note's listed attachments.
     */
    public Observable<NotesGetAnnotationsExcerptsResponse> notesGetAnnotationsExcerpts(String global_id, List<String> attachments) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .getAnnotationsExcerpts(session.getSessionId(),
                        new NotesGetAnnotationsExcerptsRequest(global_id, attachments)
                )
                .map(result -> {
                    try {
                        NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    } catch (Exception e) {
                        // NOT_FOUND is not a failure here: it yields an empty response, so a note
                        // with no annotated attachments behaves like one with no excerpts.
                        if (e instanceof NimbusException && ((NimbusException) e).getError() == NimbusError.NOT_FOUND) {
                            return new NotesGetAnnotationsExcerptsResponse();
                        } else {
                            // Other errors go to NimbusErrorHandler.catchError; if that call
                            // returns normally, the original reply is emitted as though the check
                            // had passed.
                            NimbusErrorHandler.catchError(e);
                        }
                    }
                    return result;
                });
    }

    /**
     * Lists folders changed since the folder's stored sync time, sorted by
     * SyncFolderEntity.ComparatorImpl.
     */
    public Observable<List<SyncFolderEntity>> getFolders(String global_id) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        long lastUpdateTime = NimbusSDK.getAccountManager().getLastUpdateTime(global_id);
        return notesApi
                .getFolders(session.getSessionId(),
                        new NotesGetFoldersRequest(lastUpdateTime, global_id)
                )
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    // Folders are returned only when the server time is strictly newer: stored 100
                    // and server 120 returns them, while stored 120 and server 120 throws
                    // NoNeedDownloadSyncException, which callers use to skip the sync step.
                    if (lastUpdateTime < result.body.last_update_time) {
                        Collections.sort(result.body.notes, new SyncFolderEntity.ComparatorImpl());
                        return result.body.notes;
                    } else {
                        throw new NoNeedDownloadSyncException();
                    }
                });
    }


    /**
     * Lists tag names changed since the stored sync time, following the same rule as getFolders.
     */
    public Observable<Set<String>> getTags(String globalId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        long lastModified = NimbusSDK.getAccountManager().getLastUpdateTime(globalId);

        return notesApi
                .getTags(
                        session.getSessionId(),
                        new NotesGetTagsRequest(
                                lastModified,
                                globalId
                        )
                )
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    if (lastModified < result.body.last_update_time) {
                        // Copying into a HashSet drops duplicate tag names and loses any order the
                        // server gave.
                        return new HashSet<>(result.getTags());
                    } else {
                        throw new NoNeedDownloadSyncException();
                    }
                });
    }

    /**
     * Shares a note and emits its public URL, shortened when the short-link service succeeds.
     */
    public Observable<String> shareNote(String globalId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .shareNotes(session.getSessionId(), new NotesShareRequest(globalId))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    // The reply body maps note ids to URLs; if it has no entry for globalId,
                    // Observable.just receives null and RxJava 2 rejects it with a
                    // NullPointerException.
                    return Observable.just(result.body.get(globalId))
                            .flatMap(sourceUrl -> getShortUrl(sourceUrl).toObservable());
                });
    }

    /**
     * Asks a short-link service for a shorter URL; only a non-null OK status is accepted.
     */
    private Single<String> getShortUrl(String sourceUrl) {
        return notesApi.getShortUrl(sourceUrl, "http://short-links.example/dantist_api.php")
                .map(shortUrl -> {
                    if (shortUrl.getStatus() != null && shortUrl.getStatus() == ShortUrl.Status.OK) {
                        return shortUrl.getShort_url();
                    } else throw new RuntimeException("Status isn't ok");
                })
                .onErrorResumeNext(throwable -> Single.just(sourceUrl));
    }

    /**
     * Revokes a note's public share and emits the note id back so callers can update local state.
     */
    public Observable<String> unShareNote(String globalId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .unShareNotes(session.getSessionId(), new NotesUnShareRequest(globalId))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(globalId);
                });
    }

    /**
     * Loads the notes account and stores its notes_email in AccountManager as the address for
     * sharing notes by mail.
     */
    public Observable<NotesAccountResponse.Body> account() {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .account(session.getSessionId(), new NotesAccountRequest())
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    NimbusSDK.getAccountManager().setEmailForShareNotes(result.body.notes_email);
                    return result.body;
                })
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof NimbusException) {
                        // A fresh account may answer NOT_FOUND while its data is still being set
                        // up; mapping it to WorkSpacesNotPreparedError is what lets the retry
                        // below apply.
                        if (((NimbusException) throwable).getError() == NimbusError.NOT_FOUND) {
                            return Observable.error(new WorkSpacesNotPreparedError());
                        }
                    }
                    return Observable.error(throwable);
                })
                .retryWhen(new RetryObservableWithDelay(3, 3000, WorkSpacesNotPreparedError.class));
    }

    /**
     * Looks up the share-notes address for another user's email and stores the pair email to
     * address in AccountManager before emitting the address.
     */
    public Single<String> getSharedEmail(String email) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .account(session.getSessionId(), new NotesAccountRequest(email))
                .singleOrError()
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);

                    String sharedEmail = result.body.notes_email;
                    NimbusSDK.getAccountManager().setEmailForShareNotes(email, sharedEmail);
                    return Single.just(result.body.notes_email);
                });
    }

    /**
     * Converts a note to the V2 format and emits the first id from the reply's id array; an empty
     * array fails with ArrayIndexOutOfBoundsException.
     */
    public Single<String> convertNoteToV2(String noteGlobalId, String parentFolderGlobalId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .convertNoteToV2(session.getSessionId(),
                        new NotesConvertRequest(noteGlobalId, parentFolderGlobalId)
                )
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return result.getBody().getNotesGlobalIds()[0];
                })
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof NimbusException) {
                        switch (((NimbusException) throwable).getError()) {
                            // ACCESS_DENIED means the user may not edit in that folder's work
                            // space, so it becomes WorkSpacePermissionError(CAN_EDIT); other
                            // errors pass through unchanged.
                            case ACCESS_DENIED:
                                return Single.error(new WorkSpacePermissionError(Privilege.CAN_EDIT));
                            default:
                                return Single.error(throwable);
                        }
                    } else {
                        return Single.error(throwable);
                    }
                });
    }

    /**
     * Copies a note into parentFolderGlobalId for newOwnerId and emits the new note id.
     */
    public Single<String> duplicateNote(String parentFolderGlobalId, String newOwnerId, String noteGlobalId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .duplicateNote(session.getSessionId(), new NotesDuplicateRequest(parentFolderGlobalId, newOwnerId, noteGlobalId))
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    // The reply maps folder ids to new ids, so the lookup uses the target folder
                    // id, not the source note id.
                    return result.getBody().getNewGlobalId().get(parentFolderGlobalId);
                })
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof NimbusException) {
                        switch (((NimbusException) throwable).getError()) {
                            case ACCESS_DENIED:
                                return Single.error(new WorkSpacePermissionError(Privilege.CAN_EDIT));
                            default:
                                return Single.error(throwable);
                        }
                    } else {
                        return Single.error(throwable);
                    }
                });
    }

    /**
     * Sends local note changes, then fetches the work space to return its fresh state alongside
     * the reply; if the parent folder is missing, the body is rewritten and the whole sequence
     * runs again.
     */
    public Single<UpdatedWorkSpace> updateNotes(NotesUpdateRequest.RequestBody requestBody, String workSpaceId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi
                .updateNotes(
                        session.getSessionId(),
                        new NotesUpdateRequest(requestBody)
                )
                .map(result -> {
                    // TEMPFILE_NOT_FOUND with a non-empty list of missing attachments is the only
                    // error code that does not throw here; the reply goes on so the caller can
                    // upload the attachments it names. The same code with an empty list still
                    // throws.
                    if (result.errorCode == ErrorCodes.TEMPFILE_NOT_FOUND && result.getNotFoundedAttachments().size() > 0) {
                        // error -23 with missing attachments is passed on to the caller
                    } else {
                        NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    }
                    return result;
                })
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof NimbusException) {
                        NimbusError error = ((NimbusException) throwable).getError();
                        // A null key or detail becomes an empty string, so the equals checks below
                        // cannot throw NullPointerException.
                        String errorKey = (((NimbusException) throwable).getKey() == null) ? "" : ((NimbusException) throwable).getKey();
                        String errorDetails = (((NimbusException) throwable).getDetail() == null) ? "" : ((NimbusException) throwable).getDetail();
                        // COUNT_ITEMS_QUOTA_EXCEED is split by its key: too_many_notes gives
                        // NotesCountLimitException and attachment_too_large gives
                        // AttachmentSizeLimitException; any other key keeps the raw
                        // NimbusException.
                        if (error == NimbusError.COUNT_ITEMS_QUOTA_EXCEED && errorKey.equals("too_many_notes")) {
                            return Observable.error(new NotesCountLimitException());
                        } else if (error == NimbusError.COUNT_ITEMS_QUOTA_EXCEED && errorKey.equals("attachment_too_large")) {
                            return Observable.error(new AttachmentSizeLimitException());
                        } else if (error == NimbusError.NOT_FOUND && errorKey.equals("parent") && !TextUtils.isEmpty(errorDetails)) {
                            return Observable.error(new FolderNotFoundException(errorDetails));
                        } else {
                            return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                })
                .flatMap(t -> workSpaceApi.getWorkSpace(session.getSessionId(), new WorkSpaceGetRequest(workSpaceId))
                        .flatMap(result -> {
                            NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                            WorkSpace workSpace = result.getWorkSpace();
                            return Observable.just(new UpdatedWorkSpace(workSpace, t));
                        }))
                .singleOrError()
                .onErrorResumeNext(throwable -> {
                    // a missing parent folder is replaced by the default one and the update is retried
                    if (throwable instanceof FolderNotFoundException) {
                        // setAsDefFolder changes requestBody in place using the missing folder's
                        // id, and the recursive call rebuilds the chain, work-space fetch
                        // included, with that same changed body.
                        requestBody.setAsDefFolder(((FolderNotFoundException) throwable).getGlobalId());
                        return updateNotes(requestBody, workSpaceId);
                    } else {
                        return Single.error(throwable);
                    }
                });
    }

    /**
     * Uploads the given encryption keys with the salt and emits the whole reply after the error
     * check.
     */
    public Observable<EncryptionKeysUpdateResponse> updateEncryptionKeys(List<EncryptionKey> encryptionKeys, String salt) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return encryptionApi.updateEncryptionKeys(session.getSessionId(), new EncryptionKeysUpdateRequest(encryptionKeys, salt))
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return result;
                });
    }

    /**
     * Fetches every encryption key stored for userId, leaving the first request field null, and
     * emits the key list.
     */
    public Observable<List<EncryptionKey>> getAllEncryptionKeys(String userId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return encryptionApi.getEncryptionKeys(session.getSessionId(), new EncryptionKeysGetRequest(null, userId))
                .map(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return result.body.keys;
                });
    }

    /**
     * Lists the user's work spaces, numbering them in server order, and waits through the retries
     * when they are not ready yet.
     */
    public Observable<List<WorkSpace>> getWorkSpaces() {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.getWorkSpaces(session.getSessionId(), new WorkSpacesGetRequest())
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);

                    // An empty list is treated like NOT_FOUND: a new account has at least one work
                    // space once it is set up, so an empty answer means setup is still running and
                    // should be retried.
                    if (result.getWorkSpaces().size() == 0)
                        throw new NimbusException(NimbusError.NOT_FOUND);

                    // Indexes start at 1 in the order the server returns them: three work spaces
                    // get 1, 2 and 3; they are set on the returned objects themselves.
                    int index = 1;
                    for (WorkSpace workSpace : result.getWorkSpaces()) {
                        workSpace.setIndex(index++);
                    }

                    return Observable.just(result.getWorkSpaces());
                })
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof NimbusException) {
                        if (((NimbusException) throwable).getError() == NimbusError.NOT_FOUND) {
                            return Observable.error(new WorkSpacesNotPreparedError());
                        }
                    }
                    return Observable.error(throwable);
                })
                .retryWhen(new RetryObservableWithDelay(3, 3000, WorkSpacesNotPreparedError.class));
    }

    /**
     * Sends a map of work-space ids to longs and emits the per-work-space sync entries the server
     * returns.
     */
    public Observable<List<WorkSpaceSync>> getWorkSpacesForSync(Map<String, Long> workSpaces) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.getWorkSpaceSync(session.getSessionId(), new WorkSpacesGetForSyncRequest(workSpaces))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(result.getWorkSpaceSyncList());
                });
    }

    /**
     * Creates a work space with no description, passing the premium state AccountManager holds at
     * call time.
     */
    public Observable<WorkSpace> addWorkSpace(String workSpaceName) {
        return addWorkSpace(workSpaceName, null, NimbusSDK.getAccountManager().isPremiumActive());
    }

    /**
     * Creates a work space and emits it; quota errors become WorkSpacesMoreThanLimitError.
     */
    public Observable<WorkSpace> addWorkSpace(String workSpaceName, String workSpaceDescription, boolean premiumActive) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.addWorkSpace(session.getSessionId(), new WorkSpaceAddRequest(workSpaceName, workSpaceDescription))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(result.getWorkSpace());
                })
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof NimbusException) {
                        if (((NimbusException) throwable).getError() == NimbusError.COUNT_ITEMS_QUOTA_EXCEED) {
                            // The error gets two premium flags: the one AccountManager holds when
                            // the error arrives, and the one passed in by the caller, which may
                            // differ if the premium state changed in between.
                            return Observable.error(new WorkSpacesMoreThanLimitError(NimbusSDK.getAccountManager().isPremiumActive(), premiumActive));
                        }
                    }
                    return Observable.error(throwable);
                });
    }

    /**
     * Renames a work space, then fetches it again so the emitted object reflects the server's
     * stored state rather than only the new title.
     */
    public Observable<WorkSpace> renameWorkSpace(String workSpaceName, String workSpaceId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.updateWorkSpace(session.getSessionId(), new WorkSpaceUpdateTitleRequest(workSpaceId, workSpaceName))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return workSpaceApi.getWorkSpace(session.getSessionId(), new WorkSpaceGetRequest(workSpaceId))
                            .flatMap(result2 -> {
                                NimbusErrorHandler.throwNimbusApiErrorIfExist(result2);
                                return Observable.just(result2.getWorkSpace());
                            });
                })
                .onErrorResumeNext(throwable -> {
                    // onErrorResumeNext sits after both calls, so ACCESS_DENIED from either the
                    // rename or the refetch becomes WorkSpacePermissionError(CAN_MANAGE_MEMBERS).
                    if (throwable instanceof NimbusException) {
                        if (((NimbusException) throwable).getError() == NimbusError.ACCESS_DENIED) {
                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_MANAGE_MEMBERS));
                        }
                    }
                    return Observable.error(throwable);
                });
    }

    /**
     * Deletes the work space and emits its id; ACCESS_DENIED becomes
     * WorkSpacePermissionError(CAN_MANAGE_MEMBERS), other errors pass through.
     */
    public Observable<String> deleteWorkSpace(String workSpaceId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.deleteWorkSpace(session.getSessionId(), new WorkSpaceDeleteRequest(workSpaceId))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(workSpaceId);
                })
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof NimbusException) {
                        if (((NimbusException) throwable).getError() == NimbusError.ACCESS_DENIED) {
                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_MANAGE_MEMBERS));
                        }
                    }
                    return Observable.error(throwable);
                });
    }

    /**
     * Leaves a work space by removing the current user's own membership: the work space is fetched
     * first to learn that member id, which the delete request needs.
     */
    public Observable<String> leaveWorkSpace(String workSpaceId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.getWorkSpace(session.getSessionId(), new WorkSpaceGetRequest(workSpaceId))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    // getCurrentUserMemberId comes from the work space's access data, so the
                    // removed member is always the current user, whoever owns the space.
                    String currentUserMemberId = result.getWorkSpace().getAccess().getCurrentUserMemberId();
                    return Observable.just(currentUserMemberId)
                            .flatMap(s -> workSpaceApi.deleteWorkSpaceMember(
                                    session.getSessionId(),
                                    new WorkSpaceMemberDeleteRequest(s)
                            ));
                })
                .flatMap(result -> {
                    // Checks the member-delete reply and emits the work-space id; this method maps
                    // no errors to domain exceptions.
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(workSpaceId);
                });
    }

    /**
     * Return local members
     */
    public Observable<List<IMember>> getLocalMembers(Context context) {
        // Converts the device-contacts map from ContactsHandler into a list of its values; the map
        // keys are dropped.
        return ContactsHandler.getNameEmailDetails(context)
                .flatMap(t -> Observable.just(new ArrayList<>(t.values())));
    }

    /**
     * Get Work Space Members
     */
    public Observable<List<IWorkSpaceMember>> getWorkSpaceInvitedMembers(Context context, String workSpaceId, boolean includeInvites) {
        return getWorkSpaceInvitedMembers(context, workSpaceId, includeInvites, false);
    }

    /**
     * Get Work Space Members
     */
    public Observable<List<IWorkSpaceMember>> getWorkSpaceInvitedMembers(Context context, String workSpaceId, boolean includeInvites, boolean includeObserverMembers) {
        return getWorkSpaceInvitedMembers(context, workSpaceId, includeInvites, includeObserverMembers, true);
    }

    /**
     * Get Work Space Members
     *
     * @param withLocal you can specify, should be included in the list local contacts
     */
    public Observable<List<IWorkSpaceMember>> getWorkSpaceInvitedMembers(Context context, String workSpaceId, boolean includeInvites, boolean includeObserverMembers, boolean withLocal) {
        // Builds the member list for one work space: server members first, then pending invites
        // when asked, with local contact data copied onto matching entries.
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        // With withLocal false an empty map stands in for contacts, so every lookup below returns
        // null and no avatar or name is copied.
        return (withLocal ? ContactsHandler.getNameEmailDetails(context) : Observable.just(new HashMap<String, IMember>()))
                .flatMap(local -> workSpaceApi.getWorkSpaceMembers(session.getSessionId(), new WorkSpaceMembersGetRequest(workSpaceId))
                        .flatMap(result -> Observable.fromIterable(result.getMembers())
                                .flatMap(member -> {
                                    // Contacts are matched by the member's email-or-user-id; after
                                    // a hit, the empty and containsKey checks repeat the lookup's
                                    // own key test.
                                    IMember contact = local.get(member.getEmailOrUserID());
                                    if (contact != null) {
                                        String localEmail = member.getEmailOrUserID();
                                        boolean isEmail = !TextUtils.isEmpty(localEmail) && local.containsKey(localEmail);
                                        if (isEmail) {
                                            member.setAvatar(contact.getAvatar());
                                        }
                                    }
                                    return Observable.just(member);
                                })
                                .toList()
                                .toObservable())
                        .flatMap(list -> {
                            if (includeInvites) {
                                // Only invites not yet used are added, since a used invite already
                                // shows up among the members; invites also take the contact's user
                                // name, members only the avatar.
                                return workSpaceApi.getWorkSpaceInvites(session.getSessionId(), new WorkSpaceInvitesGetRequest(workSpaceId))
                                        .flatMap(result -> Observable.fromIterable(result.getMembers())
                                                .filter(m -> !m.isInviteUsed())
                                                .flatMap(member -> {
                                                    IMember contact = local.get(member.getEmailOrUserID());
                                                    if (contact != null) {
                                                        String localEmail = member.getEmailOrUserID();
                                                        boolean isEmail = !TextUtils.isEmpty(localEmail) && local.containsKey(localEmail);
                                                        if (isEmail) {
                                                            member.setAvatar(contact.getAvatar());
                                                            member.setUserName(contact.getUserName());
                                                        }
                                                    }
                                                    return Observable.just(member);
                                                })
                                                .toList()
                                                .toObservable()
                                                .flatMap(w -> {
                                                    // Invites are appended to the member list itself, so
                                                    // members always come before invites until the sort
                                                    // below.
                                                    list.addAll(w);
                                                    return Observable.just(list);
                                                }));
                            } else {
                                return Observable.just(list);
                            }
                        })
                        .map(list -> {
                            // Sorts with the elements' natural order, which IWorkSpaceMember must
                            // supply; lists of zero or one element are left as they are.
                            if (list.size() > 1) {
                                Collections.sort(list);
                            }
                            return list;
                        }));

    }

    /**
     * Hands the work space to the given member and emits the work-space id; errors are not mapped
     * to domain exceptions.
     */
    public Observable<String> transferWorkSpace(String workSpaceId, String memberId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.transferWorkSpace(session.getSessionId(), new WorkSpaceTransferRequest(workSpaceId, memberId))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(workSpaceId);
                });
    }

    /**
     * Get all Work Space Members of all Work Spaces
     */
    public Observable<Pair<List<IMember>, List<IMember>>> getWorkSpacesMembers(Context context, String currentWorkSpaceId) {
        // Builds two lists for inviting into currentWorkSpaceId: the current members plus pending
        // invites, and suggestions taken from the other private work spaces the user owns.
        String selfEmail = NimbusSDK.getAccountManager().getUserEmail();
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return ContactsHandler.getNameEmailDetails(context)
                .flatMap(local -> workSpaceApi.getWorkSpaces(session.getSessionId(), new WorkSpacesGetRequest())
                        .flatMap(response -> Observable.just(new HashMap<String, IMember>())
                                .flatMap(members ->
                                        Observable.fromIterable(response.getWorkSpaces())
                                                .filter(workSpace -> !workSpace.getGlobalId().equals(currentWorkSpaceId))
                                                .filter(workSpace -> workSpace.getType() == Organization.PRIVATE && workSpace.getOwnerEmail().toLowerCase().equals(selfEmail.toLowerCase()))
                                                .flatMap(
                                                        workSpace -> workSpaceApi.getWorkSpaceMembers(session.getSessionId(), new WorkSpaceMembersGetRequest(workSpace.getGlobalId()))
                                                                .flatMap(result -> Observable.fromIterable(result.getMembers())
                                                                        .flatMap(member -> {
                                                                            IMember contact = local.get(member.getEmailOrUserID());
                                                                            if (contact != null) {
                                                                                String localEmail = member.getEmailOrUserID();
                                                                                boolean isEmail = !TextUtils.isEmpty(localEmail) && local.containsKey(localEmail);
                                                                                if (isEmail) {
                                                                                    member.setAvatar(contact.getAvatar());
                                                                                }
                                                                            }
                                                                            // Keyed by email-or-user-id, so a person in several
                                                                            // of those work spaces appears once, holding the
                                                                            // entry seen last.
                                                                            members.put(member.getEmailOrUserID(), member);
                                                                            return Observable.just(member);
                                                                        })
                                                                        .toList()
                                                                        .toObservable()))
                                                .toList()
                                                .toObservable()
                                                .flatMap(members2 ->
                                                        workSpaceApi.getWorkSpaceMembers(session.getSessionId(), new WorkSpaceMembersGetRequest(currentWorkSpaceId))
                                                                .flatMap(result -> Observable.fromIterable(result.getMembers())
                                                                        .filter(r -> !TextUtils.isEmpty(r.getEmailOrUserID()))
                                                                        .flatMap(member -> {
                                                                            IMember contact = local.get(member.getEmailOrUserID());
                                                                            if (contact != null) {
                                                                                String localEmail = member.getEmailOrUserID();
                                                                                boolean isEmail = !TextUtils.isEmpty(localEmail) && local.containsKey(localEmail);
                                                                                if (isEmail) {
                                                                                    member.setAvatar(contact.getAvatar());
                                                                                }
                                                                            }
                                                                            // Anyone already a member of the current work space
                                                                            // is removed from the suggestions.
                                                                            members.remove(member.getEmailOrUserID());
                                                                            return Observable.just(member);
                                                                        })
                                                                        .toList()
                                                                        .toObservable())
                                                        .flatMap(o ->
                                                                workSpaceApi.getWorkSpaceInvites(session.getSessionId(), new WorkSpaceInvitesGetRequest(currentWorkSpaceId))
                                                                        .flatMap(result -> Observable.fromIterable(result.getMembers())
                                                                                .filter(m -> !m.isInviteUsed())
                                                                                .flatMap(member -> {
                                                                                    IMember contact = local.get(member.getEmailOrUserID());
                                                                                    if (contact != null) {
                                                                                        String localEmail = member.getEmailOrUserID();
                                                                                        boolean isEmail = !TextUtils.isEmpty(localEmail) && local.containsKey(localEmail);
                                                                                        if (isEmail) {
                                                                                            member.setAvatar(contact.getAvatar());
                                                                                            member.setUserName(contact.getUserName());
                                                                                        }
                                                                                    }
                                                                                    // Anyone holding an unused invite to the current
                                                                                    // work space is removed as well, so suggestions
                                                                                    // never repeat a pending invite.
                                                                                    members.remove(member.getEmailOrUserID());
                                                                                    return Observable.just(member);
                                                                                })
                                                                                .toList()
                                                                                .toObservable()
                                                                        )
                                                                        .flatMap(w -> {
                                                                            // Invites are appended to the current member list,
                                                                            // which becomes the first list of the result.
                                                                            o.addAll(w);
                                                                            return Observable.just(o);
                                                                        })
                                                        )).doOnNext(integer -> {
                                                    // The current work space's owner is removed from the
                                                    // suggestions by both email and user name, since the
                                                    // map may be keyed by either.
                                                    for (WorkSpace workSpace : response.getWorkSpaces()) {
                                                        if (workSpace.getGlobalId().equals(currentWorkSpaceId)) {
                                                            members.remove(workSpace.getOwnerEmail());
                                                            members.remove(workSpace.getOwnerUserName());
                                                        }
                                                    }
                                                })
                                                .flatMap(whitelabel -> Observable.just(new Pair<List<IMember>, List<IMember>>(
                                                        new ArrayList<>(whitelabel),
                                                        new ArrayList<>(members.values()))))
                                )
                        ));
    }


    /**
     * As below, with the workspace's members limit as the service reports it.
     */
    public Observable<Pair<ArrayList<IMember>, ArrayList<IMember>>> sendWorkSpaceMembersInvites(List<IMember> members, String workSpaceId) {
        // Looks up the work space's members limit on the server and passes it on as the value
        // reported by the quota error.
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.getWorkSpace(session.getSessionId(), new WorkSpaceGetRequest(workSpaceId))
                .flatMap(result -> sendWorkSpaceMembersInvites(members, workSpaceId,
                        NimbusErrorHandler.throwNimbusApiErrorIfExist(result).getWorkSpace().getLimitMembersPerWorkspace()));
    }

    /**
     * Sends one invite per member and emits the members invited and the members that failed, in
     * that order.
     */
    public Observable<Pair<ArrayList<IMember>, ArrayList<IMember>>> sendWorkSpaceMembersInvites(List<IMember> members, String workSpaceId, long quotaExceedLimitation) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        // Both lists start empty and are filled as the invite replies arrive, so their order
        // follows the replies rather than the input list.
        return Observable.just(new Pair<>(new ArrayList<IMember>(), new ArrayList<IMember>()))
                .flatMap(pair ->
                        Observable.fromIterable(members)
                                .flatMap(item ->
                                        workSpaceApi.addWorkSpaceMember(session.getSessionId(), new WorkSpaceInviteAddRequest(workSpaceId, item.getRole(), item.getEmailOrUserID()))
                                                .flatMap(response -> {
                                                    NimbusErrorHandler.throwNimbusApiErrorIfExist(response);
                                                    pair.first.add(item);
                                                    return Observable.just(response);
                                                })
                                                .onErrorResumeNext(throwable -> {
                                                    if ((throwable instanceof NimbusException)) {
                                                        // Quota and permission errors stop the whole batch
                                                        // with WorkSpaceSendInviteQuotaExceed or
                                                        // WorkSpacePermissionError(CAN_MANAGE_MEMBERS); any
                                                        // other failure only puts that member in the failed
                                                        // list and the rest carry on.
                                                        if (((NimbusException) throwable).getError() == NimbusError.COUNT_ITEMS_QUOTA_EXCEED) {
                                                            return Observable.error(new WorkSpaceSendInviteQuotaExceed(quotaExceedLimitation));
                                                        } else if (((NimbusException) throwable).getError() == NimbusError.ACCESS_DENIED) {
                                                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_MANAGE_MEMBERS));
                                                        } else {
                                                            pair.second.add(item);
                                                            return Observable.empty();
                                                        }
                                                    } else {
                                                        pair.second.add(item);
                                                        return Observable.empty();
                                                    }
                                                })
                                )
                                .toList()
                                .toCompletable()
                                .andThen(Observable.just(pair)));

    }

    /**
     * Uses the current work space id from AccountManager.
     */
    public Observable<Boolean> resendWorkSpaceMemberInvite(int id) {
        return resendWorkSpaceMemberInvite(id, NimbusSDK.getAccountManager().getCurrentWorkSpaceID());
    }

    /**
     * Resends invite id; COUNT_ITEMS_QUOTA_EXCEED becomes WorkSpaceResendInviteQuotaExceed and
     * ACCESS_DENIED becomes WorkSpacePermissionError(CAN_MANAGE_MEMBERS); other errors pass
     * unchanged.
     */
    public Observable<Boolean> resendWorkSpaceMemberInvite(int id, String workSpaceId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.resendWorkSpaceInvite(session.getSessionId(), new WorkSpaceInviteResendRequest(id))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(true);
                })
                .onErrorResumeNext(throwable -> {
                    if ((throwable instanceof NimbusException)) {
                        if (((NimbusException) throwable).getError() == NimbusError.COUNT_ITEMS_QUOTA_EXCEED) {
                            return Observable.error(new WorkSpaceResendInviteQuotaExceed());
                        } else if (((NimbusException) throwable).getError() == NimbusError.ACCESS_DENIED) {
                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_MANAGE_MEMBERS));
                        } else {
                            return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                });

    }

    /**
     * Uses the current work space id from AccountManager.
     */
    public Observable<Boolean> updateWorkSpaceMemberInvite(int inviteId, Role role) {
        return updateWorkSpaceMemberInvite(inviteId, role, NimbusSDK.getAccountManager().getCurrentWorkSpaceID());
    }

    /**
     * Changes the role held by an invite and emits true; ACCESS_DENIED becomes
     * WorkSpacePermissionError(CAN_MANAGE_MEMBERS).
     */
    public Observable<Boolean> updateWorkSpaceMemberInvite(int inviteId, Role role, String workSpaceId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.updateWorkSpaceInvite(session.getSessionId(), new WorkSpaceInviteUpdateRequest(inviteId, role))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(true);
                })
                .onErrorResumeNext(throwable -> {
                    if ((throwable instanceof NimbusException)) {
                        if (((NimbusException) throwable).getError() == NimbusError.ACCESS_DENIED) {
                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_MANAGE_MEMBERS));
                        } else {
                            return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                });
    }

    /**
     * Uses the current work space id from AccountManager.
     */
    public Observable<Boolean> deleteWorkSpaceMemberInvite(int inviteId) {
        return deleteWorkSpaceMemberInvite(inviteId, NimbusSDK.getAccountManager().getCurrentWorkSpaceID());
    }

    /**
     * Withdraws an invite and emits true; ACCESS_DENIED becomes
     * WorkSpacePermissionError(CAN_MANAGE_MEMBERS).
     */
    public Observable<Boolean> deleteWorkSpaceMemberInvite(int inviteId, String workSpaceId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.deleteWorkSpaceInvite(session.getSessionId(), new WorkSpaceInviteDeleteRequest(inviteId))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(true);
                })
                .onErrorResumeNext(throwable -> {
                    if ((throwable instanceof NimbusException)) {
                        if (((NimbusException) throwable).getError() == NimbusError.ACCESS_DENIED) {
                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_MANAGE_MEMBERS));
                        } else {
                            return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                });
    }

    /**
     * Uses the current work space id from AccountManager.
     */
    public Observable<Boolean> updateWorkSpaceMember(String memberId, Role role) {
        return updateWorkSpaceMember(memberId, role, NimbusSDK.getAccountManager().getCurrentWorkSpaceID());
    }

    /**
     * Changes a member's role and emits true; ACCESS_DENIED becomes
     * WorkSpacePermissionError(CAN_MANAGE_MEMBERS).
     */
    public Observable<Boolean> updateWorkSpaceMember(String memberId, Role role, String workSpaceId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.updateWorkSpaceMember(session.getSessionId(), new WorkSpaceMemberUpdateRequest(memberId, role))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(true);
                })
                .onErrorResumeNext(throwable -> {
                    if ((throwable instanceof NimbusException)) {
                        if (((NimbusException) throwable).getError() == NimbusError.ACCESS_DENIED) {
                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_MANAGE_MEMBERS));
                        } else {
                            return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                });
    }

    /**
     * Uses the current work space id from AccountManager.
     */
    public Observable<Boolean> deleteWorkSpaceMember(String memberId) {
        return deleteWorkSpaceMember(memberId, NimbusSDK.getAccountManager().getCurrentWorkSpaceID());
    }

    /**
     * Removes a member and emits true; ACCESS_DENIED becomes
     * WorkSpacePermissionError(CAN_MANAGE_MEMBERS).
     */
    public Observable<Boolean> deleteWorkSpaceMember(String memberId, String workSpaceId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.deleteWorkSpaceMember(session.getSessionId(), new WorkSpaceMemberDeleteRequest(memberId))
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    return Observable.just(true);
                })
                .onErrorResumeNext(throwable -> {
                    if ((throwable instanceof NimbusException)) {
                        if (((NimbusException) throwable).getError() == NimbusError.ACCESS_DENIED) {
                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_MANAGE_MEMBERS));
                        } else {
                            return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                });
    }

    /**
     * Copies or moves a note or folder out of fromWorkSpaceId and emits the id of the work space
     * that received it, mapping server errors to transfer-specific exceptions.
     */
    public Observable<String> transferObject(String objectId, String fromWorkSpaceId, TransferMode transferMode, TransferType transferType) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return workSpaceApi.getWorkSpaces(session.getSessionId(), new WorkSpacesGetRequest())
                .flatMap(result -> {
                    NimbusErrorHandler.throwNimbusApiErrorIfExist(result);
                    // whether the current user owns the matching work space; true if unknown
                    boolean isBO = true;
                    for (WorkSpace workSpace : result.getWorkSpaces()) {
                        if (workSpace.getGlobalId().equals(objectId)) {
                            try {
                                // Emails are compared lowercased; a null email on either side
                                // throws, and the ignored exception leaves the value true.
                                isBO = NimbusSDK.getAccountManager().getUserEmail().toLowerCase().equals(workSpace.getOwnerEmail().toLowerCase());
                            } catch (Exception ignored) {
                            }
                            break;
                        }

                    }
                    return Observable.just(isBO)
                            .flatMap(move ->
                                    workSpaceApi.transferObjectToAnotherWorkSpace(session.getSessionId(), new WorkSpaceTransferObjectRequest(objectId, fromWorkSpaceId, transferMode == TransferMode.MOVE))
                                            .map(response -> NimbusErrorHandler.throwNimbusApiErrorIfExist(response).getNewWorkSpaceID())
                                            .onErrorResumeNext(throwable -> {
                                                if ((throwable instanceof NimbusException)) {
                                                    switch (((NimbusException) throwable).getError()) {
                                                        case ACCESS_DENIED:
                                                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_EDIT));
                                                        // NOT_FOUND names the source work space and the
                                                        // transfer type, so callers can report which object
                                                        // went missing.
                                                        case NOT_FOUND:
                                                            return Observable.error(new TransferObjectNotFoundError(fromWorkSpaceId, transferType));
                                                        case COUNT_ITEMS_QUOTA_EXCEED:
                                                            String key = ((NimbusException) throwable).getKey();
                                                            // A quota error keyed too_many_notes becomes the
                                                            // notes-count error; every other key, including
                                                            // none, becomes the attachment-size error.
                                                            if (!TextUtils.isEmpty(key) && key.equals("too_many_notes")) {
                                                                return Observable.error(new TransferObjectNotesCountSizeLimitError(transferType, transferMode, move));
                                                            } else {
                                                                return Observable.error(new TransferObjectAttachmentSizeLimitError(transferType, transferMode, move));
                                                            }
                                                        default:
                                                            return Observable.error(throwable);
                                                    }
                                                } else {
                                                    return Observable.error(throwable);
                                                }
                                            }));
                });
    }

    /**
     * Invites the given users to the note or folder and emits the reply body; ACCESS_DENIED
     * becomes WorkSpacePermissionError(CAN_MANAGE_MEMBERS).
     */
    public Observable<NotesInviteResponse.Body> invite(String global_id, String... users) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi.invite(session.getSessionId(), new NotesInviteRequest(global_id, users))
                .map(result -> NimbusErrorHandler.throwNimbusApiErrorIfExist(result).body)
                .onErrorResumeNext(throwable -> {
                    if ((throwable instanceof NimbusException)) {
                        if (((NimbusException) throwable).getError() == NimbusError.ACCESS_DENIED) {
                            return Observable.error(new WorkSpacePermissionError(Privilege.CAN_MANAGE_MEMBERS));
                        } else {
                            return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                });
    }

    /**
     * Fetches collaborative-editing tokens for a note in a folder; NOT_FOUND becomes
     * CollaborativeTokenNotFoundException.
     */
    public Observable<CollaborateToken> getCollaborativeToken(String noteId, String folderId) {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return notesApi.getCollaborativeToken(session.getSessionId(), new CollaborativeTokenRequest(noteId, folderId))
                .map(response -> NimbusErrorHandler.throwNimbusApiErrorIfExist(response).getTokens())
                .onErrorResumeNext(throwable -> {
                    if ((throwable instanceof NimbusException)) {
                        if (((NimbusException) throwable).getError() == NimbusError.NOT_FOUND) {
                            return Observable.error(new CollaborativeTokenNotFoundException());
                        } else {
                            return Observable.error(throwable);
                        }
                    } else {
                        return Observable.error(throwable);
                    }
                })
                .flatMap(collaborateTokens -> {
                    // Only the first token is emitted; an empty list completes the stream without
                    // a value, so subscribers must handle completion with no token.
                    if (collaborateTokens.size() > 0) {
                        return Observable.just(collaborateTokens.get(0));
                    } else {
                        return Observable.empty();
                    }
                });
    }


    /**
     * Lists the organizations the user belongs to, numbered in server order.
     */
    public Single<List<OrganizationEntity>> getAllOrganizations() {
        AccountManager.Session session = NimbusSDK.getAccountManager().getAccountSession();
        return organizationApi.getAllOrganizations(session.getSessionId(), new GetOrganizationsRequest())
                .map(NimbusErrorHandler::throwNimbusApiErrorIfExist)
                .map(result -> {
                    // Indexes start at 1 and are set on the entities themselves: three
                    // organizations get 1, 2 and 3.
                    long currentOrderNumber = 1;
                    for (OrganizationEntity organizationEntity : result.component1().getOrgs()) {
                        organizationEntity.setIndex(currentOrderNumber++);
                    }
                    return result;
                })
                .flatMap(result -> Single.just(result.component1().getOrgs()));
    }

}
