/*
 * Passes the start-up activity on to RomStorage.setup; that is the only step this hook performs.
 */
package com.garteza.leo;

import android.app.Activity;

public class EmulatorProvider {

  // Start-up hook called by EmulatorViewInit.init once the preferences are loaded.
  public static void setup(Activity activity) {
    RomStorage.setup(activity);
  }
}
