/*
 * Package-private callback contract for clearing a preview and reloading.
 */
package com.drarevan.launcher;

interface InsideListener {
	public void clearPreview();
	public void reLoad();
}
