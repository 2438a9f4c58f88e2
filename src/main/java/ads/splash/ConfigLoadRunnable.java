/*
 * Task run on the splash scheduler that builds a config source for the splash and starts it.
 */
package ads.splash;

import sdk.controller.adsmogoconfigsource.ConfigSource;

final class ConfigLoadRunnable implements Runnable {

	ConfigLoadRunnable(XSplash splash) {
    	this.splash = splash;
    }

	private XSplash splash;

    @Override
    public final void run() {
		ConfigSource configSource = new ConfigSource(splash);
		configSource.start();
    }

}
