/*
 * Serializable holder for an upgrade-check reply: flag, version, name, file size, download url and
 * md5, all kept as strings and set one by one.
 */
package com.obrilor.video.domain;

import java.io.Serializable;

/**
 * 升级检查的回应：flag 为 none、prompt 或 force
 */
public class Upgrade implements Serializable {
	private String flag;
	private String version;
	private String name;
	private String filesize;
	private String url;
	/**
	 * Held exactly as received; this class does not compare it against any file.
	 */
	private String md5;

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFilesize(String filesize) {
		this.filesize = filesize;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}
}
