/*
 * Sends a note search to the remote service and turns the note ids it returns into a local
 * database Cursor. search posts a JSON request with session headers, inflates the compressed
 * response into a temp file under the user's sync folder, and reopens that file as a JsonReader.
 * It then extracts the global_ids array and looks those ids up through
 * DBOperation.getSearchNoteList. An IOException, a missing entity or an unrecognised error code
 * yields null, which NotesSearch reports as a network failure.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.notes;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.net.CustomErrorHandler;
import co.lorretia.core.utils.generator.IdGenerator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.InflaterInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

class OnlineSearchManager extends SearchManagerAbstract {

	private String TAG = "OnlineSearchManager";
	private DBOperation dbOperation;


	@Override
	public Cursor search(Context context, String query) {
		try {
			HttpPost httpPost = new HttpPost("https://sync.notes-service.example");
			StringEntity se = new StringEntity(getStringEntityForRequest(query), "UTF-8");
			httpPost.setEntity(se);
			
			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts are both 20000 ms. When one expires, the timeout exception
			// is an IOException, so search logs it and returns null.
			int timeoutConnection = 20000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 20000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			DefaultHttpClient httpClient =  new DefaultHttpClient(httpParameters);

			httpPost.setEntity(se);
			httpPost.setHeader("Accept", "application/json");
			httpPost.setHeader("Content-type", "application/json");
			httpPost.setHeader("Accept", "application/x-gzip-compressed");
			httpPost.setHeader("Accept-Encoding", "gzip,deflate");
			httpPost.setHeader("EverHelper-Session-ID", Account.SESSION_ID);
			httpPost.setHeader("EverHelper-Token", Account.TOKEN);
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
	
			if (entity != null) {
				// The response body is deflate-compressed; inflate it into a temp file before parsing
				InputStream in = entity.getContent();
				InflaterInputStream inputStream = new InflaterInputStream(in);
				BufferedInputStream bis = new BufferedInputStream(inputStream, 1024);
				
				File tempSyncFolder = new File(Account.getUserTempSyncFolderPath());
				if (!tempSyncFolder.exists()) {
					tempSyncFolder.mkdirs();
				}
				
				String fileName = IdGenerator.get(IdGenerator.ID.TEMP_SEARCH);
				File tempFile = new File(tempSyncFolder, fileName);
	
				FileOutputStream fos = new FileOutputStream(tempFile);
				
				BufferedOutputStream bos = new BufferedOutputStream(fos);
	
				int len;
	
				while ((len = bis.read()) > 0) {
					bos.write(len);
				}
	
				// Flushing and closing here makes sure the whole inflated body is on disk before
				// getJsonFromTempFile reopens the file by the same name.
				bos.flush();
				bos.close();
				fos.close();
				
				inputStream.close();
				
				JsonReader jsonReader = getJsonFromTempFile(fileName);
				
				if (jsonReader!=null) {
					ResponseObject responseObject = parseNotesIdsFromServerAnswer(jsonReader); 
			
					jsonReader.close();
							
					// A null ResponseObject, caused by a logged error code or a missing body,
					// makes search fall through and return null.
					if (responseObject!=null) {
						DBOperation dbOperation = App.getDBOperation();
						return dbOperation.getSearchNoteList(responseObject.global_ids);		
					}
				}
	
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	private String getStringEntityForRequest(String query) {
		// Gson.toJson quotes and escapes the query, so quotes or backslashes in it stay inside one
		// JSON string. The request asks for at most 1000 results, starting at offset 0.
		String se = String.format("{\"action\":\"notes:search\",\"body\":{\"query\":%s,\"limit\":{\"start\":0,\"amount\":1000}}}", new Gson().toJson(query));
		Log.d(TAG, "se: " +se);
		
		return se;
	}
	
	/**
	 * Parses the whole response tree and then branches on errorCode. The auth-failure code, -1000
	 * and -1 are only logged, and the method returns null for them. Any other code needs a body
	 * object that holds a global_ids array. That array is moved up to the root in place of body,
	 * so Gson can bind the root straight onto ResponseObject's two fields.
	 */
	private ResponseObject parseNotesIdsFromServerAnswer(JsonReader jsonReader) {
		ResponseObject responseObject = null;
		
		JsonElement jsonRootElement = new JsonParser().parse(jsonReader);
		JsonObject jsonRootObject = jsonRootElement.getAsJsonObject();
		
		Log.d(TAG, "json search requst json before parse= " + jsonRootObject.toString());
		
		JsonElement jsonErrorCodeElement = jsonRootObject.get("errorCode");
		
		// toString returns the raw JSON text, so a numeric 5 parses as 5. A quoted value would
		// keep its quotes and make parseInt throw NumberFormatException.
		switch (Integer.parseInt(jsonErrorCodeElement.toString())) {
			case CustomErrorHandler.ERROR_AUTH_FAILED: 
				Log.d(TAG, "Bad authorization");
				break;
			case -1000:
				Log.d(TAG, "Unknown exception");
				break;
			case -1:
				Log.d(TAG, "Bad request to server: not valid json. ErrorCode -1");
				break;
				
			default:
				JsonElement jsonBodyElement = jsonRootObject.get("body");
				
				if (jsonBodyElement==null) {
					return null;
				}
				
				JsonElement jsonGlobalIdsElement = jsonBodyElement.getAsJsonObject().get("global_ids");
				JsonArray jsonGlobalIdsArray = jsonGlobalIdsElement.getAsJsonArray();
				
				jsonRootObject.remove("body");
				jsonRootObject.add("global_ids", jsonGlobalIdsArray);
				Log.d(TAG, "json search requst json before after= " + jsonRootObject.toString());
				responseObject = new Gson().fromJson(jsonRootObject, ResponseObject.class);
				Log.d(TAG, "json search requst json before after= " + jsonRootObject.toString());
				Log.d(TAG, "responseObject errorCode: " +responseObject.errorCode + " size: " + responseObject.global_ids.length);
				
		}
		
		return responseObject;
	}
	
	
	/**
	 * Opens the temp file that search wrote and returns it as a JsonReader, which the caller must
	 * close. If the file is missing, FileNotFoundException is thrown, and search's IOException
	 * handler turns it into null. deleteOnExit only schedules removal for when the VM exits, so
	 * the file stays on disk for the rest of the process.
	 */
	JsonReader getJsonFromTempFile(String fileName) throws FileNotFoundException {
		File file = new File(Account.getUserTempSyncFolderPath() + fileName);

		if (file.exists()) {
			Log.d(TAG, "file is readable: " + file.canRead());
			InputStream is = new FileInputStream(file);
			JsonReader jsonReader = new JsonReader(new InputStreamReader(is));
	
			Runtime.getRuntime().gc();
			file.deleteOnExit();
			
			return jsonReader;
		} else {
			throw new FileNotFoundException("tempSearch file is not found!");
		}
	}

	
	/**
	 * Gson binding target: errorCode comes from the root, and global_ids comes from the array
	 * moved out of body.
	 */
	private class ResponseObject {
		private String errorCode;
		private String[] global_ids;
	}
}
