/*
 * Android entry point that starts the SpaceWar game through the libGDX Android backend.
 */
package com.mimetix.spacewarhd;

import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.mimetix.spacewarhd.core.SpaceWar;

public class AndroidLauncher extends AndroidApplication {
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		// Immersive mode hides the system bars while the game runs.
		config.useImmersiveMode = true;
		initialize(new SpaceWar(), config);
	}
}
