package com.garteza.leo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class MainActivity extends Activity {

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    EmulatorViewInit.init(this);
    setContentView(new FrameLayout(this));
  }
}
