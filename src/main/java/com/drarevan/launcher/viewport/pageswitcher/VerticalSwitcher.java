/*
 * Slides pages up and down by the offset, swapping width and height so the base class measures
 * drag, threshold and settle distances in page heights.
 */
package com.drarevan.launcher.viewport.pageswitcher;

public class VerticalSwitcher extends PageSwitcher {

	public void update(float dx) {
		super.update(dx);
		this.previous.setY(this.currentOffset - pageWidth);
		this.current.setY(this.currentOffset);
		this.next.setY(this.currentOffset + pageWidth);
	}

	@Override
	protected int getWidth() {
		return super.getHeight();
	}

	@Override
	protected int getHeight() {
		return super.getWidth();
	}

}
