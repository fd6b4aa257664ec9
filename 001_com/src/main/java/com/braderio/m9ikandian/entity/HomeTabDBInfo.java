package com.braderio.m9ikandian.entity;

/**
 * The last home-tab list the server sent (its JSON), kept for when the network is down.
 */
public class HomeTabDBInfo {
	private Long id;
	private String hometabData;

	public HomeTabDBInfo(Long id, String hometabData) {
		this.id = id;
		this.hometabData = hometabData;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getHometabData() {
		return hometabData;
	}
}
