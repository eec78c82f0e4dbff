package com.mimetix.spacewarhd;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.mimetix.spacewarhd.core.SpaceWar;

/** Desktop start, standing in for the phone: the same game in a phone-shaped window. */
public class DesktopLauncher {
	public static void main (String[] arg) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("SpaceWar HD");
		config.setWindowedMode(360, 640);
		config.setForegroundFPS(60);
		new Lwjgl3Application(new SpaceWar(), config);
	}
}
