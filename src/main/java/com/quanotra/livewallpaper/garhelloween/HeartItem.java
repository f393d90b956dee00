package com.quanotra.livewallpaper.garhelloween;

//################################################################################################
// Name : HeartItem.java
// Objects : Item class for a heart image
//###############################################################################################
public class HeartItem extends ElementItem
{

	

}
