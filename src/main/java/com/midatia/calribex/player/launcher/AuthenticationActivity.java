/*
 * Declares an empty Activity subclass that adds no behavior to Activity.
 */
package com.midatia.calribex.player.launcher;

import android.app.Activity;

public class AuthenticationActivity extends Activity{
}
