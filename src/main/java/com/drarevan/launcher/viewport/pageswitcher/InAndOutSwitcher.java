package com.drarevan.launcher.viewport.pageswitcher;

public class InAndOutSwitcher extends BasicSwitcher {

	
	public void update(float dx)
	{
		super.update(dx);
		boolean in = Math.abs(this.currentOffsetFraction) <= 0.5;
		
		// Neighbours pivot on the right edge when dragging right and on the left edge otherwise.
		// Current always pivots on its left edge.
		this.previous.setPivotX(this.currentOffsetDirection == RIGHT ? pageWidth : 0);
		this.current.setPivotX(0);
		this.next.setPivotX(this.currentOffsetDirection == RIGHT ? pageWidth : 0);
		
		if(in)
		{
			this.previous.setScaleX(0.5f);
			this.previous.setScaleY(0.5f);
		}
		else if(this.currentOffsetDirection == RIGHT)
		{
			this.previous.setScaleX(Math.abs(this.currentOffsetFraction));
			this.previous.setScaleY(Math.abs(this.currentOffsetFraction));
		}
		
		if(in)
		{
			// For example, a fraction of 0.3 gives a scale of 0.7; when dragging left the page is
			// held at x 0, so it shrinks toward its left edge.
			this.current.setScaleX(1 - Math.abs(this.currentOffsetFraction));
			this.current.setScaleY(1 - Math.abs(this.currentOffsetFraction));
			this.current.setX(this.currentOffsetDirection != LEFT ? this.currentOffset : 0);
		}
		else
		{
			this.current.setScaleX(0.5f);
			this.current.setScaleY(0.5f);
			// When dragging left, the half-size page is pushed half a width right of the offset.
			// On a 720 px page with an offset of -500, x = -500 + 360 = -140.
			this.current.setX((this.currentOffsetDirection == LEFT ? (this.currentOffset - (this.currentOffsetDirection * pageWidth/2)) : this.currentOffset));
		}
			
		
		if(in)
		{
			this.next.setScaleX(0.5f);
			this.next.setScaleY(0.5f);
		}
		else if(this.currentOffsetDirection == LEFT)
		{
			// For example, a fraction of -0.8 gives a scale of 0.8.
			this.next.setScaleX(Math.abs(this.currentOffsetFraction));
			this.next.setScaleY(Math.abs(this.currentOffsetFraction));
		}
	}
	
}
