package com.quanotra.livewallpaper.garhelloween;

public class HeartsColor 
{
	


	public static int heartId = 0;
	
	
	public static void setColor(String theme)
	{
		if(theme.equals("Red"))
		{
			heartId = R.drawable.heart2;
		}
		else if(theme.equals("Orange"))
		{
			heartId = R.drawable.heart3;
		}
		else
		{
			heartId = R.drawable.heart1;
		}
	

	}
	

}
