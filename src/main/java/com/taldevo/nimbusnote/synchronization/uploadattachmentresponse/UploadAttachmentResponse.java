/*
 * Plain holder for an error code and a file1 value; the fields are public, so the accessors are
 * not the only way to change them.
 */
package com.taldevo.nimbusnote.synchronization.uploadattachmentresponse;

public class UploadAttachmentResponse {
	
	public String errorCode;
	public String file1;
	
	public String getErrorCode() {
		return errorCode;
	}
	public String getFile1() {
		return file1;
	}
	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}
	public void setFile1(String file1) {
		this.file1 = file1;
	}
	

}
