/*
 * Builds and sends each server call through URClient: a JSON body naming an action, the session
 * headers from URClientHelper, and mostly CustomErrorHandler with the same retry settings.
 * Requests go to URClientHelper.BASE_URL, except the payment call, which uses its own address. The
 * sync methods ask SyncDataManager for the next item; when none is left they report ACTION_FINISH
 * to the listener instead of sending, so a caller can repeat them until that code arrives. The
 * download and upload helpers return the global id of the note they sent for.
 */
package com.taldevo.nimbusnote.net;

import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.net.requestdata.AuthRequestData;
import com.taldevo.nimbusnote.net.requestdata.UploadSyncFullRequestData;
import com.taldevo.nimbusnote.net.responsedata.AccountInfoResponseData;
import com.taldevo.nimbusnote.net.responsedata.AuthResponseData;
import com.taldevo.nimbusnote.net.responsedata.FastOrFullSyncResponseObject;
import com.taldevo.nimbusnote.net.responsedata.FullSyncResponseObject;
import com.taldevo.nimbusnote.net.responsedata.GetStructureResponseObject;
import com.taldevo.nimbusnote.net.responsedata.UserInfoResponseData;
import com.taldevo.nimbusnote.net.uploadmanager.SyncDataManager;
import com.norneno.urclient.OnResponseListener;
import com.norneno.urclient.OnStartListener;
import com.norneno.urclient.URClient;

import org.json.JSONObject;

public class URClientRequestExecutorService {

	/**
	 * Make Auth Request
	 *
	 * @param authData
	 * @param responseListener
	 * @param startRequestListener
	 */
	public static void makeAuthRequest(AuthRequestData authData, OnResponseListener responseListener,
									   OnStartListener startRequestListener) {
		// No session headers are attached, since this call is what obtains them.
		URClient.create().
				startListener(startRequestListener).
				responseListener(responseListener).
				body(authData).
				errorHandler(new CustomErrorHandler()).
				retryPolice(15000, 2, 1.0F).
				send(URClientHelper.BASE_URL, URClient.METHOD.POST, AuthResponseData.class);
	}

	public static void makeRegRequest(String email, String password, OnResponseListener responseListener,
									  OnStartListener startRequestListener) {
		// JSONObject.quote wraps each value in quotes and escapes it, so an email or password
		// containing quotes still forms valid JSON.
		String json = String.format("{\"action\":\"user:register\",\"_client_software\": \"android_notes\",\"body\":{\"email\":%s,\"password\":%s,\"service\":\"nimbus\"}}",
				JSONObject.quote(email), JSONObject.quote(password));
		URClient.create().
				startListener(startRequestListener).
				responseListener(responseListener).
				body(json).
				errorHandler(new CustomErrorHandler()).
				retryPolice(15000, 2, 1.0F).
				send(URClientHelper.BASE_URL, URClient.METHOD.POST, AuthResponseData.class);
	}

	/**
	 * Make UserInfo Request
	 *
	 * @param responseListener
	 */
	public static void makeUserInfoRequest(OnResponseListener responseListener) {
		String userInfoStr = "{\"action\":\"user:info\",\"_client_software\": \"android_notes\",\"body\":{}}";
		URClient.create().
				responseListener(responseListener).
				body(userInfoStr).
				headers(URClientHelper.getHeadersMapWithTokens()).
				errorHandler(new CustomErrorHandler()).
				retryPolice(15000, 2, 1.0F).
				send(URClientHelper.BASE_URL, URClient.METHOD.POST, UserInfoResponseData.class);
	}

	/**
	 * Make Logout Request
	 *
	 * @param startRequestListener
	 */
	public static void makeLogoutRequest(OnStartListener startRequestListener) {
		// No response listener, error handler or retry settings are set, so the outcome of the
		// logout is not reported to the caller.
		String userLogoutStr = "{\"action\":\"user:logout\",\"_client_software\": \"android_notes\"}";
		URClient.create().
				body(userLogoutStr).
				startListener(startRequestListener).
				headers(URClientHelper.getHeadersMapWithTokens()).
				send(URClientHelper.BASE_URL, URClient.METHOD.POST, String.class);
	}


	/**
	 * Make After Payment Request
	 *
	 * @param sku
	 * @param token
	 */
	public static void makeAfterPaymentRequest(String sku, String token) {
		String afterPaymentUrlStr = String.format("https://notes-service.example/billing/wh/gplay.php?subscriptionId=%s&token=%s", sku, token);
		URClient.create().
				headers(URClientHelper.getHeadersMapWithTokens()).
				save(Account.USER_PASSWORD).
				retryPolice(15000, 2, 1.0F).
				send(afterPaymentUrlStr, URClient.METHOD.GET, String.class);
	}

	/**
	 * Make Get Shared Link Request
	 *
	 * @param noteGlobalId
	 * @param responseListener
	 */
	public static void makeGetSharedLinkRequest(String noteGlobalId, OnResponseListener responseListener) {
		// The id is inserted verbatim between quotes, so it is not escaped as the registration
		// values are.
		String getSharedLinkStr = String.format("{\"action\":\"notes:share\",\"_client_software\": \"android_notes\",\"body\":{\"recursive\":false,\"global_id\":[\"%s\"]}}", noteGlobalId);
		URClient.create().
				body(getSharedLinkStr).
				responseListener(responseListener).
				headers(URClientHelper.getHeadersMapWithTokens()).
				retryPolice(15000, 2, 1.0F).
				errorHandler(new CustomErrorHandler()).
				send(URClientHelper.BASE_URL, URClient.METHOD.POST, String.class);
	}

	/**
	 * Make Upload Sync Fast
	 *
	 * @param responseListener
	 */
	public static void makeUploadSyncFast(OnResponseListener responseListener) {
		URClient.create().
				body(SyncDataManager.getUploadSyncFastRequestData()).
				responseListener(responseListener).
				headers(URClientHelper.getHeadersMapWithTokens()).
				retryPolice(15000, 2, 1.0F).
				errorHandler(new CustomErrorHandler()).
				send(URClientHelper.BASE_URL, URClient.METHOD.POST, String.class);
	}

	/**
	 * Make GetStructure Sync
	 *
	 * @param startRequestListener
	 * @param responseListener
	 */
	public static void makeGetStructureSync(OnStartListener startRequestListener, OnResponseListener responseListener) {
		// LAST_UPDATE_TIME is inserted unquoted, so only changes after that time are asked for.
		String jsonGetStrutureStr = String.format("{\"action\":\"notes:get\",\"_client_software\": \"android_notes\",\"body\":{\"returnData\":\"structure\",\"last_update_time\":%s}}",
				Account.LAST_UPDATE_TIME);
		URClient.create().
				body(jsonGetStrutureStr).
				startListener(startRequestListener).
				responseListener(responseListener).
				headers(URClientHelper.getHeadersMapWithTokens()).
				errorHandler(new CustomErrorHandler()).
				retryPolice(15000, 2, 1.0F).
				send(URClientHelper.BASE_URL, URClient.METHOD.POST, GetStructureResponseObject.class);
	}

	/**
	 * Prepare request body for Upload full sync request to server
	 *
	 * @param responseListener
	 * @return String - Global id of processed note
	 */
	public static String makeUploadSyncFullForServer(OnResponseListener responseListener) {
		String noteGlobalId = null;
		UploadSyncFullRequestData uploadSyncFullData = SyncDataManager.getUploadSyncFullRequestData();
		// Nothing is sent when there is no data or the note list is empty; the listener gets
		// ACTION_FINISH and the method returns null.
		if (uploadSyncFullData != null && uploadSyncFullData.body.store.notes.size() > 0) {
			URClient.create().
					body(uploadSyncFullData).
					responseListener(responseListener).
					headers(URClientHelper.getHeadersMapWithTokens()).
					errorHandler(new CustomErrorHandler()).
					retryPolice(15000, 2, 1.0F).
					send(URClientHelper.BASE_URL, URClient.METHOD.POST, FastOrFullSyncResponseObject.class);
			// The whole note list goes in one request, but only the first note's id is returned;
			// with three notes queued, the id of notes.get(0) comes back.
			if (uploadSyncFullData.body.store.notes.size() > 0)
				noteGlobalId = uploadSyncFullData.body.store.notes.get(0).global_id;
			else
				responseListener.onResponseFailed(CustomErrorHandler.ACTION_FINISH, "");
		} else {
			responseListener.onResponseFailed(CustomErrorHandler.ACTION_FINISH, "");
		}

		return noteGlobalId;
	}

	/**
	 * Prepare request body for Download full sync request to server
	 *
	 * @param responseListener
	 * @return String - Global id of processed note
	 */
	public static String makeDownloadFullSync(OnResponseListener responseListener) {
		String noteGlobalId = SyncDataManager.getDownloadFullSyncRequestData();
		if (noteGlobalId != null) {
			// last_update_time is formatted as 0, so the whole note is fetched regardless of the
			// stored update time.
			String jsonDownloadFullSyncStr = String.format("{\"action\":\"notes:get\",\"_client_software\": \"android_notes\",\"body\":{\"returnData\":\"all\",\"limit\":{\"global_id\":\"%s\"},\"last_update_time\":%s}}",
					noteGlobalId, 0);
			// No error handler is set here, unlike the structure and upload calls.
			URClient.create().
					body(jsonDownloadFullSyncStr).
					responseListener(responseListener).
					headers(URClientHelper.getHeadersMapWithTokens()).
					retryPolice(15000, 2, 1.0F).
					send(URClientHelper.BASE_URL, URClient.METHOD.POST, FullSyncResponseObject.class);
		} else {
			// Reaching this branch means SyncDataManager had no more notes; ACTION_FINISH tells
			// the listener to stop.
			noteGlobalId = null;
			responseListener.onResponseFailed(CustomErrorHandler.ACTION_FINISH, "");
		}
		return noteGlobalId;
	}

	/**
	 * Prepare request body for Download recent notes request to server
	 *
	 * @param responseListener
	 * @return String - Global id of processed note
	 */
	@Deprecated
	public static String makeDownloadRecentNotesSync(OnResponseListener responseListener) {
		String noteGlobalId = SyncDataManager.getDownloadRecentNotesSyncRequestData();
		if (noteGlobalId != null) {
			String jsonDownloadFullSyncStr = String.format("{\"action\":\"notes:get\",\"_client_software\": \"android_notes\",\"body\":{\"returnData\":\"all\",\"limit\":{\"global_id\":\"%s\"},\"last_update_time\":%s}}",
					noteGlobalId, 0);
			URClient.create().
					body(jsonDownloadFullSyncStr).
					responseListener(responseListener).
					headers(URClientHelper.getHeadersMapWithTokens()).
					retryPolice(15000, 2, 1.0F).
					send(URClientHelper.BASE_URL, URClient.METHOD.POST, FullSyncResponseObject.class);
		} else {
			noteGlobalId = null;
			responseListener.onResponseFailed(CustomErrorHandler.ACTION_FINISH, "");
		}
		return noteGlobalId;
	}

	/**
	 * Create a request builder for priority full sync of a note
	 *
	 * @param noteGlobalId
	 * @param startRequestListener
	 * @param responseListener
	 * @return builder of the request, not yet sent
	 */
	public static URClient.Builder makePriorityFullSync(String noteGlobalId,
											   OnStartListener startRequestListener,
											   OnResponseListener responseListener) {
		// Stays null only when the else branch runs, so a caller should check before using it.
		URClient.Builder builder = null;

		String jsonPriorityFullSyncStr = String.format("{\"action\":\"notes:get\",\"_client_software\": \"android_notes\",\"body\":{\"returnData\":\"all\",\"limit\":{\"global_id\":\"%s\"},\"last_update_time\":%s}}",
				noteGlobalId, 0);
		if (jsonPriorityFullSyncStr != null) {
			builder = URClient.create();
			// URL and method are not set here; the caller must finish the builder with send.
			builder.body(jsonPriorityFullSyncStr).
					startListener(startRequestListener).
					responseListener(responseListener).
					retryPolice(15000, 2, 1.0F).
					errorHandler(new CustomErrorHandler()).
					headers(URClientHelper.getHeadersMapWithTokens());
		} else {
			responseListener.onResponseFailed(CustomErrorHandler.ACTION_FINISH, "");
		}

		return builder;
	}

	/**
	 * Make get account info request
	 *
	 * @param onResponseListener
	 */
	public static void makeGetAccountInfo(OnResponseListener onResponseListener) {
		// Same action format as the other calls, with an empty body; the reply is parsed into
		// AccountInfoResponseData.
		String jsonAccountInfo = "{\"action\":\"notes:account\",\"_client_software\": \"android_notes\",\"body\":{}}";
		URClient.create().
				body(jsonAccountInfo).
				responseListener(onResponseListener).
				retryPolice(15000, 2, 1.0F).
				errorHandler(new CustomErrorHandler()).
				headers(URClientHelper.getHeadersMapWithTokens()).
				send(URClientHelper.BASE_URL, URClient.METHOD.POST, AccountInfoResponseData.class);
	}

}
