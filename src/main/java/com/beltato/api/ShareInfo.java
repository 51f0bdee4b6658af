/*
 * Carries the values for one social share as read from JSON: a link, a name, a caption, a picture
 * and a description. Only the link is renamed; its JSON key is "shareURL", and the other keys are
 * the field names.
 */
package com.beltato.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;
	@SerializedName("shareURL")
	private String shareUrl;
	private String shareName;
	private String shareCaption;
	private String sharePicture;
	private String shareDescription;
	
	
	public String getShareUrl() {
		return shareUrl;
	}
	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	public String getShareName() {
		return shareName;
	}
	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	public String getShareCaption() {
		return shareCaption;
	}
	public void setShareCaption(String shareCaption) {
		this.shareCaption = shareCaption;
	}
	public String getSharePicture() {
		return sharePicture;
	}
	public void setSharePicture(String sharePicture) {
		this.sharePicture = sharePicture;
	}
	public String getShareDescription() {
		return shareDescription;
	}
	public void setShareDescription(String shareDescription) {
		this.shareDescription = shareDescription;
	}
	


}
