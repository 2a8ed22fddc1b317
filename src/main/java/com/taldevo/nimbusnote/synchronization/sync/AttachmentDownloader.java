/*
 * Downloads one attachment URL into a file at localPath, all inside the constructor.
 * PrioritySyncService's running and interrupted flags are checked before connecting, after
 * connecting and after writing, and the method returns early once a priority run is interrupted.
 * The body is buffered whole in memory, then written to the file in one write. I/O exceptions are
 * caught and logged rather than passed to the caller.
 */
package com.taldevo.nimbusnote.synchronization.sync;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.services.PrioritySyncService;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.conn.ConnectTimeoutException;

public class AttachmentDownloader {
	
	public AttachmentDownloader(boolean isPrioritySync, String urlAttach, String localPath) {
		downloadAttachment(isPrioritySync, urlAttach, localPath);
	}
    private void downloadAttachment(boolean isPrioritySync, String urlAttach, String localPath) {
		
			// Only a caller that marks the download as priority is stopped here, before any
			// connection is opened.
			if (isPrioritySync && PrioritySyncService.isRunning()) {
				if (PrioritySyncService.isInterrupted) {
					Log.d("AttachmentDownloader1", " Interrupt priority service");
					return;
				}
			}
			// This sets a process-wide system property, so keep-alive stays off for later
			// HttpURLConnection use anywhere in the process, not just for this request.
			System.setProperty("http.keepAlive", "false");
			try {
				URL urlLoad = new URL(urlAttach);
				HttpURLConnection connection = (HttpURLConnection) urlLoad.openConnection();

				connection.setDoInput(true);
				// The 10 000 ms limit covers connecting and each read.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);

				connection.connect();

				File f = new File(localPath);
				
				Log.d("MyLOg", "load file: " + localPath);
				// Unlike the first and last checks, this one ignores isPrioritySync, so an
				// interrupted running priority service stops every download at this point.
				if (PrioritySyncService.isRunning()) {
					if (PrioritySyncService.isInterrupted) {
						Log.d("AttachmentDownloader2", " Interrupt priority service");
						return;
					}
				}
				InputStream is = connection.getInputStream();

				// The file is opened only after the whole body has been read, so a read that fails
				// or times out leaves any existing file at localPath untouched.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] byteChunk = new byte[8096];
				int n;

				while ((n = is.read(byteChunk)) > 0) {
					baos.write(byteChunk, 0, n);
				}
				baos.close();
				is.close();
				connection.disconnect();

				byte[] fileByte = baos.toByteArray();

				FileOutputStream fos = new FileOutputStream(f);
				fos.write(fileByte);
				fos.close();
				Runtime.getRuntime().gc();

				if (isPrioritySync) {
					if (PrioritySyncService.isRunning()) {
						if (PrioritySyncService.isInterrupted) {
							Log.d("AttachmentDownloader3", " Interrupt priority service");
							return;
						}
					}
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				Crashlytics.log("ConnectionTimeOutException in AttachmentDownloader: " + urlAttach + "\n");
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				Crashlytics.log("ConnectionTimeOutException in AttachmentDownloader: " + urlAttach);
				// This case and the EOF case return early and skip the finished log line, which
				// the socket-timeout case still reaches.
				return;
			} catch (EOFException e) {
				e.printStackTrace();
				return;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// Must stay after the more specific catches, since they are all IOException
				// subclasses.
				e.printStackTrace();
			}
			Log.d("AttachmentDownloader", "Download attachement '" + localPath + "' finished!");

	}
}
