/*
 * Mutable state shared by heart and dot items: the scaled bitmap, its size, and a centre position
 * and per-frame velocity in pixels that the engine changes in place.
 */
package com.quanotra.livewallpaper.garhelloween;

import android.graphics.Bitmap;
import android.graphics.PointF;

//################################################################################################
// Name : ElementItem.java
// Objects : Item class for a moving image
//###############################################################################################
public class ElementItem 
{
	public int height = 0;
	public int width = 0;
	public Bitmap bmp = null;
	public PointF position = null;
	public PointF velocity = null;
}
