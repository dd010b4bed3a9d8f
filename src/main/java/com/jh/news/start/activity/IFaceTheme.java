/*
 * A callback whose single method receives an int code for the newly chosen face style.
 */
package com.jh.news.start.activity;

/**
 * Told when the server gives the app another face style (theme).
 */
public interface IFaceTheme {
	void faceChange(int types);
}
