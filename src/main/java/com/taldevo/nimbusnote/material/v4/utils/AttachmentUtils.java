/*
 * Copies the file behind an intent's data URI into attachment storage for a parent and returns the
 * saved path. It returns null when the intent has no URI or no metadata can be read.
 */
package com.taldevo.nimbusnote.material.v4.utils;

import android.content.Intent;
import android.net.Uri;

import com.taldevo.nimbusnote.application.App;

public class AttachmentUtils {

	public static String addAttachmentFile(Intent data, String parentId, boolean deleteSrcFile) {
		return addAttachmentFile(data, parentId, null, deleteSrcFile);
	}

	public static String addAttachmentFile(Intent data, String parentId, String attachmentName, boolean deleteSrcFile) {
		Uri attachmentUri = data.getData();
		String attachmentPath = null;

		if (attachmentUri != null) {
			OneUtils.Files.MetaData metaData = OneUtils.Files.getFileMetaData(App.getGlobalAppContext(), attachmentUri);

			if (metaData != null) {
				// A local path is copied directly and honors deleteSrcFile. Without one, the URI
				// content goes through the internet variant, which takes no deleteSrcFile.
				if (metaData.path != null)
					attachmentPath = OneUtils.Files.saveAttachmentToExternalStorage(
							metaData.path, parentId, attachmentName, 1, deleteSrcFile);
				else
					attachmentPath = OneUtils.Files.saveAttachmentFromInternetToExternalStorage(
							App.getGlobalAppContext(), attachmentUri, parentId, attachmentName, 1);
			}
		}

		return attachmentPath;
	}
}
