/*
 * Maps the theme setting to a background drawable in the static bgId, which setupItems decodes
 * right after setTheme; any unmatched name, including "Pink", gives bg1.
 */
package com.quanotra.livewallpaper.garhelloween;

public class HeartsTheme 
{
	
	

	public static int bgId = 0;
	
	
	
	public static void setTheme(String theme)
	{
		if(theme.equals("Purple"))
		{
			bgId = R.drawable.bg2;
		}
		else if(theme.equals("Peach"))
		{
			bgId = R.drawable.bg3;
		}
		else if(theme.equals("Black"))
		{
			bgId = R.drawable.bg4;
		}
		else
		{
			bgId = R.drawable.bg1;
		}
		
	
	}
	

}
