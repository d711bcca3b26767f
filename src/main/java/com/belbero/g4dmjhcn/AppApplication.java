/*
 * Application subclass that runs BriviroApplication's start-up first and then hides the
 * smooth-scale entry from the options menu.
 */
package com.belbero.g4dmjhcn;

import org.briviro.core.BriviroApplication;

import unnamed.OptionsMenu;

public class AppApplication extends BriviroApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		// entries hidden from the options menu
		OptionsMenu.setHiddenIds(new int[] { OptionsMenu.OPTION_MENU_ITEM_SMOOTHSCALE });
	}

}
