package com.belbero.g4dmjhcn;

import org.briviro.core.BriviroActivity;

/**
 * Takes all its behaviour from BriviroActivity; the class exists so the package has its own
 * activity class.
 */
public class AppActivity extends BriviroActivity {
}
