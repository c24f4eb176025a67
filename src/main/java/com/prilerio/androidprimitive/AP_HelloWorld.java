/*
 * Minimal feature that only hands its code and name to the base and returns a fixed greeting.
 */
package com.prilerio.androidprimitive;

public class AP_HelloWorld extends APFeature
{
	private static final String f_FeatureName = "HelloWorld";

	public AP_HelloWorld(int _featureCode) 
	{ 
		super(_featureCode, f_FeatureName); 
	}

	public String GetMessage()
	{   
		return "Hello World!";
	}
}
