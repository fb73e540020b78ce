/*
 * Fixed label arrays: four empty main options and three profile sub-option names.
 */
package com.evvelor.adapters;

public class Options {

//	Profile Options
	public static final String[] MAIN_OPTIONS = {"","","",""} ;
    public static final String[] SUB_OPTIONS_ONE = {"My Profile","Chips Balance", "My Details" };
    
}
