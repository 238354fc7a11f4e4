/*
 * Holds an update download path, which starts as an empty string rather than null.
 */
package com.welririo.photogallery3d.model;

public class GameInfosVersionModel {
	private String updatePath = "";

	public String getUpdatePath() {
		return updatePath;
	}

	public void setUpdatePath(String updatePath) {
		this.updatePath = updatePath;
	}
}
