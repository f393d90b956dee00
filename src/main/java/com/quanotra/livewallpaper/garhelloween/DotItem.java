package com.quanotra.livewallpaper.garhelloween;

//################################################################################################
// Name : DotItem.java
// Objects : Item class for a dot image
//###############################################################################################
public class DotItem extends ElementItem
{

	
}
