/*
 * Exposes instances of the generated resource classes as static fields, so resource constants can
 * be reached through this class as well as through R.
 */
package com.welririo.photogallery3d.app;

import com.dormera.gallery.R;

public class Res {

	public static final R.attr attr = new R.attr();
	public static final R.string string = new R.string();
	public static final R.layout layout = new R.layout(); 
	public static final R.id id = new R.id();
	public static final R.xml xml = new R.xml();
	public static final R.drawable drawable = new R.drawable();
	public static final R.array array = new R.array();
}
