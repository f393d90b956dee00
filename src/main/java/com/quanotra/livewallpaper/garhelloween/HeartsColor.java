/*
 * Maps the colour setting to a heart drawable in the static heartId, which setupItems decodes
 * right after setColor; an unmatched name gives heart1.
 */
package com.quanotra.livewallpaper.garhelloween;

public class HeartsColor 
{
	


	public static int heartId = 0;
	
	
	public static void setColor(String color)
	{
		if(color.equals("Red"))
		{
			heartId = R.drawable.heart2;
		}
		else if(color.equals("Orange"))
		{
			heartId = R.drawable.heart3;
		}
		else
		{
			heartId = R.drawable.heart1;
		}
	

	}
	

}
