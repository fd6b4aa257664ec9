package com.braderio.m9ikandian.entity;

/**
 * An app installed on the TV, as the TV's app list gives it; the table keeps when each app was
 * last opened from the phone (time), by package name.
 */
public class AppInfoModel {
	private Long id;
	public String packageName;
	public String appName;
	public String appIcon;
	public String appSize;
	public long time;
	public boolean canUninstall;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
