/*
 * Plain holder of four public arrays (ids, thumbids, timestamps and orientations), with no
 * behavior of its own.
 */
package com.welririo.photogallery3d.cache;

public class ImageList {
	public long[]ids;
	public long[]thumbids;
	public long[]timestamp;
	public int[]orientation;
}
