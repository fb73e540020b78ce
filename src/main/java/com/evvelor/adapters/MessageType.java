/*
 * Integer codes 0 to 3 that mark a message as text, audio, video or image.
 */
package com.evvelor.adapters;

public class MessageType {
	public static final int STRING = 0;
	public static final int AUDIO = 1;
	public static final int VIDEO = 2;
	public static final int IMAGE = 3;
}
