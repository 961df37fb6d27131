/*
 * Sets the angle to 40 after the parent's ready. On each update it adds fading, scaling and
 * tilting on top of the parent's transforms.
 */
package com.drarevan.launcher.viewport.pageswitcher;

import android.view.View;

public class ShadowSwitcher extends CubeSwitcher {

	@Override
	public void ready(View previous, View current, View next) {
		super.ready(previous, current, next);
		angle = 40;
	}
	
	public void update(float dx)
	{
		super.update(dx);
		// Current fades from 1 to 0 over a full page of drag, and the neighbour on the drag side
		// fades in by the same amount. The neighbour on the other side stays at alpha 0.
		float alpha = 1 - Math.abs(this.currentOffsetFraction);
		float currentRotionY = angle * this.currentOffsetFraction;
		
		this.previous.setAlpha(this.currentOffsetDirection == LEFT ? 0f : 1 - alpha);
		this.previous.setPivotX(pageWidth);
		// Neighbours grow from 2/3 to 1 while current shrinks from 1 to 2/3, so at a fraction of
		// 0.5 all three are at 5/6.
		this.previous.setScaleX((Math.abs(this.currentOffsetFraction)/3) + 0.6666667f);
		this.previous.setScaleY((Math.abs(this.currentOffsetFraction)/3) + 0.6666667f);
		// Previous reaches rotation 0 when the fraction is 1, and next does so at -1.
		this.previous.setRotationY(currentRotionY - angle);
		
		this.current.setAlpha(alpha);
		this.current.setPivotX(this.currentOffsetDirection == RIGHT ? 0 : pageWidth);
		this.current.setScaleX(1 - Math.abs(this.currentOffsetFraction)/3);
		this.current.setScaleY(1 - Math.abs(this.currentOffsetFraction)/3);
		this.current.setRotationY(currentRotionY);

		this.next.setAlpha(this.currentOffsetDirection == RIGHT ? 0f : 1 - alpha);
		this.next.setPivotX(0);
		this.next.setScaleX((Math.abs(this.currentOffsetFraction)/3) + 0.6666667f);
		this.next.setScaleY((Math.abs(this.currentOffsetFraction)/3) + 0.6666667f);
		this.next.setRotationY(angle + currentRotionY);
	}
	

}
