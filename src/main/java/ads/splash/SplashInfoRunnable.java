/*
 * Task that sends audience data for the splash through a new sender; XSplash schedules it only on
 * the first isReadyLoadAd call.
 */
package ads.splash;

import c.r.x.controller.audience.AudienceSender;

final class SplashInfoRunnable implements Runnable {

    SplashInfoRunnable(XSplash splash) {
    	this.splash = splash;
    }

	private XSplash splash;

    @Override
	public final void run() {
		AudienceSender audienceSender = new AudienceSender(splash);
		audienceSender.sendAudience();
    }

}
