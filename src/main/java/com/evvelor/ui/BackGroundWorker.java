package com.evvelor.ui;

/**
 * Process-wide state of the player's session.
 */
public class BackGroundWorker {

	/**
	 * The drawable of the avatar picked on the table choice screen.
	 */
	public static int myImageAvatar;
}
