/*
 * Installs multidex on the base context before passing it to the parent application class, so
 * secondary dex classes can load.
 */
package com.game;

import android.content.Context;

import androidx.multidex.MultiDex;

import com.star.union.starunion.StarUnionApplication;

public class GameApplication extends StarUnionApplication {
  @Override
  protected void attachBaseContext(Context base) {
    MultiDex.install(base);
    super.attachBaseContext(base);
  }
}
