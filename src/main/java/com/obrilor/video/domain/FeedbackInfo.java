/*
 * Serializable form holder for feedback: a type, a description text and three contact fields
 * (email, qq, phone). It has plain accessors only, with no validation or defaults, so any field is
 * null until it is set.
 */
package com.obrilor.video.domain;

import java.io.Serializable;

/**
 * 意见反馈表单
 */
public class FeedbackInfo implements Serializable {
	private String type;
	private String askDescription;
	private String email;
	private String qq;
	private String phone;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAskDescription() {
		return askDescription;
	}

	public void setAskDescription(String askDescription) {
		this.askDescription = askDescription;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
