package com.braderio.m9ikandian.entity;

/**
 * The last content (JSON) of one home tab, by the tab's index id, kept for when the network is
 * down.
 */
public class HomeContentDBInfo {
	private Long id;
	private String indexId;
	private String homeContentData;

	public HomeContentDBInfo(String indexId, String homeContentData) {
		this.indexId = indexId;
		this.homeContentData = homeContentData;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getIndexId() {
		return indexId;
	}

	public String getHomeContentData() {
		return homeContentData;
	}

	public void setHomeContentData(String homeContentData) {
		this.homeContentData = homeContentData;
	}
}
