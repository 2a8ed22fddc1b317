/*
 * Plain mutable holder for a global id and a temporary name, with package-private fields also
 * reachable through the getters and setters.
 */
package com.taldevo.nimbusnote.synchronization.uploadattachmentresponse;

public class UploadAttachment {

	String global_id;
	
	String tempname; 
	
	public String getGlobal_id() {
		return global_id;
	}

	public void setGlobal_id(String global_id) {
		this.global_id = global_id;
	}

	public String getTempname() {
		return tempname;
	}

	public void setTempname(String tempname) {
		this.tempname = tempname;
	}
	
	
}
