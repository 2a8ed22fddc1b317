/*
 * Holds two process-wide static maps, one for full sync and one for priority sync, each created on
 * its first put. The getters hand out the live map itself.
 */
package com.taldevo.nimbusnote.synchronization.sync;

import java.util.HashMap;

/**
 * Maps of attachments to download, keyed by local path with the attachment URL as value.
 *
 */
public class AttachmentsForDownload {

	private static HashMap<String, String> fullSyncMap;

	 /**
	  * Returns null until the first putFullSyncAttachment call; the priority getter behaves the
	  * same way.
	  */
	 public static HashMap<String, String> getFullSyncAttachmentsMap(){
		 return fullSyncMap;
	 }
	 public static void putFullSyncAttachment(String key, String value){
		 if(fullSyncMap == null){
			 fullSyncMap = new HashMap<String, String>();
		 }
		 fullSyncMap.put(key, value);
	 }
	 public static void fullSyncMapClear(){
		 if (fullSyncMap != null) {
			 fullSyncMap.clear();
		 }
	 }

	private static HashMap<String, String> prioritySyncMap;

	public static HashMap<String, String> getPrioritySyncAttachmentsMap(){
		return prioritySyncMap;
	}
	public static void putPrioritySyncAttachment(String key, String value){
		if(prioritySyncMap == null){
			prioritySyncMap = new HashMap<String, String>();
		}
		prioritySyncMap.put(key, value);
	}
	public static void prioritySyncMapClear(){
		// The size check only skips clearing an already empty map, so the result matches the
		// full-sync clear.
		if (prioritySyncMap != null && prioritySyncMap.size() > 0) {
			prioritySyncMap.clear();
		}
	}


}
