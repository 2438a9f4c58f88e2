/*
 * Handles a tap on the splash image. It stops the timeout timer, then opens the ad's link in a way
 * chosen first by adType and then by linkType or laType. Each action reports the click through
 * SplashAd2.reportClick, and most then start the 3-second jump delay that ends the splash via
 * message 5. Any exception escaping the dispatch sends message 5 at once instead.
 */
package c.r.x.adview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import ads.adapter.NetworkAdapterFactory;
import ads.util.L;
import ads.util.XUtilTool;

final class SplashClickListener implements View.OnClickListener {
    private SplashAd2 splashAd;

    SplashClickListener(SplashAd2 ad) {
        splashAd = ad;
    }

    @Override
    public final void onClick(View v) {
        try {
            // Stops the pending timeout so the splash does not end while the user is in the opened
            // target.
            if (splashAd.timer != null && splashAd.timerTask != null) {
                splashAd.timer.cancel();
            }

            Uri uri = Uri.parse(splashAd.link);

            // Only adType 9, 27, 45, 48, 54 and 2000 act on a tap; any other type does nothing
            // beyond the cancelled timer.
            switch (splashAd.adType) {
                case 9:
                case 27:
                case 45:
                case 48:
                case 54:
					// linkType 1 opens an in-app web view, 2 a download, 3 the dialer, 4 video, 5
					// audio, 6 the browser, and 7 a deep link or app launch. Any other value opens
					// a non-empty link with a generic view intent.
					switch (splashAd.linkType) {
						case 1 :
							// On success no jump delay is started here; only the browser fallback
							// in the catch schedules it.
							try {
								Intent intent = new Intent(splashAd.activity, XWebView.class);
								Bundle bundle = new Bundle();
								bundle.putString("link", splashAd.link);
								bundle.putString("sendClickSingleton", "");
								bundle.putBoolean("isSplash", true);
								intent.putExtras(bundle);
								splashAd.activity.startActivity(intent);
								splashAd.reportClick();
							} catch (Exception e) {
								NetworkAdapterFactory.openUrlInBrowser(splashAd.activity, splashAd.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData()
										.getLinkConfig(), splashAd.link);
								splashAd.reportClick();
								splashAd.scheduleJumpDelay();
							}
							break;

						case 2 :
							XUtilTool.startDownloadService(
								0,
								splashAd.link,
								splashAd.appName,
								splashAd.activity, "", "", "",
								"", 
								splashAd.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkConfig());
							splashAd.reportClick();
							splashAd.scheduleJumpDelay();
							break;

						case 3 :
							// There is no catch here. If no dialer handles the intent, the outer
							// catch ends the splash and no click is reported.
							Intent i = new Intent("android.intent.action.DIAL", uri);
							i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							splashAd.activity.startActivity(i);
							splashAd.reportClick();
							splashAd.scheduleJumpDelay();
							break;

						case 4 :
							Intent intent1 = new Intent("android.intent.action.VIEW", Uri.parse(splashAd.link));
							intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent1.setDataAndType(Uri.parse(splashAd.link), "video/*");
							splashAd.activity.startActivity(intent1);
							splashAd.reportClick();
							splashAd.scheduleJumpDelay();
							break;

						case 5 :
							Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(splashAd.link));
							intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent2.setDataAndType(Uri.parse(splashAd.link), "audio/*");
							splashAd.activity.startActivity(intent2);
							splashAd.reportClick();
							splashAd.scheduleJumpDelay();
							break;

						case 6 :
							NetworkAdapterFactory.openUrlInBrowser(splashAd.activity, splashAd.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkConfig(),
									splashAd.link);
							splashAd.reportClick();
							splashAd.scheduleJumpDelay();
							break;

						case 7 :
							try {
								// A link containing :// is opened as a URI; otherwise packageName
								// is launched. Any failure, including a missing launch intent,
								// only shows a toast, and the click is still reported.
								if (splashAd.link.contains("://")) {
									Intent mIntent = new Intent();
									mIntent.setAction("android.intent.action.VIEW");
									Uri content_url = Uri.parse(splashAd.link);
									mIntent.setData(content_url);
									mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									splashAd.activity.startActivity(mIntent);
								} else {
									Intent launchIntent = splashAd.activity.getPackageManager().getLaunchIntentForPackage(splashAd.packageName);
									launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									splashAd.activity.startActivity(launchIntent);
								}
							} catch (Exception e1) {
								L.w("AdsMOGO SDK", (new StringBuilder("onclick open activity err:")).append(e1).toString());
								Toast.makeText(splashAd.activity, "\u6253\u5F00\u5E94\u7528\u5931\u8D25", Toast.LENGTH_SHORT).show();
							}
							splashAd.reportClick();
							splashAd.scheduleJumpDelay();
							break;

						default :
							// With an empty link, nothing is opened, reported or scheduled.
							if (splashAd.link != null && !splashAd.link.equals("")) {
								Intent i_else = new Intent();
								i_else.setAction("android.intent.action.VIEW");
								Uri i_else_uri = Uri.parse(splashAd.link);
								i_else.setData(i_else_uri);
								i_else.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								splashAd.activity.startActivity(i_else);
								splashAd.reportClick();
								splashAd.scheduleJumpDelay();
							}
							break;
					}
					
					break;

            	// This type chooses by laType instead. Each handled value breaks out, and any
            	// other value falls through to the plain view intent at the end.
            	case 2000:
            		// laType 1 and 4 both send to the link's URI with SENDTO; only 4 catches a
            		// failure and still reports the click.
            		if (splashAd.laType == 1) {
						Intent smsIntent = new Intent("android.intent.action.SENDTO", uri);
						smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						splashAd.activity.startActivity(smsIntent);
						splashAd.reportClick();
						splashAd.scheduleJumpDelay();
						break;
            		} else if (splashAd.laType == 2) {
						// Unlike the linkType 2 path, this passes the stored promptInstall flag
						// and packageName to the download.
						XUtilTool.startDownloadService(
							splashAd.promptInstall,
							splashAd.link,
							splashAd.appName,
							splashAd.activity,
							splashAd.packageName, "", "", "",
							splashAd.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkConfig()
							);	
						splashAd.reportClick();
						splashAd.scheduleJumpDelay();
						break;
					} else if (splashAd.laType == 3) {
						L.d("AdsMOGO SDK", " La_type : 3");
						try {
							// Same web view launch as linkType 1, adding the app name as a title
							// and NEW_TASK. Again only the browser fallback starts the jump delay,
							// and a failure of that fallback is only logged.
							Intent intent = new Intent(splashAd.activity, XWebView.class);
							Bundle bundle = new Bundle();
							bundle.putString("link", splashAd.link);
							bundle.putString("mogo_title", splashAd.appName);
							bundle.putString("sendClickSingleton", "");
							bundle.putBoolean("isSplash", true);
							intent.putExtras(bundle);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							splashAd.activity.startActivity(intent);
							splashAd.reportClick();
						} catch (Exception e) {
							try {
								NetworkAdapterFactory.openUrlInBrowser(splashAd.activity, splashAd.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkConfig(),
										splashAd.link);
								splashAd.reportClick();
								splashAd.scheduleJumpDelay();
							} catch (Exception e1) {
								L.e("AdsMOGO SDK", (new StringBuilder("s2s startActivity err:")).append(e1).toString());
							}
						}
						break;
					} else if (splashAd.laType == 4) {
						try {
							Intent smsIntent = new Intent("android.intent.action.SENDTO", uri);
							smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							splashAd.activity.startActivity(smsIntent);
						} catch (Exception e2) {
							L.e("AdsMOGO SDK", (new StringBuilder("Can't sms:")).append(e2).toString());
						}
						splashAd.reportClick();
						splashAd.scheduleJumpDelay();
						break;
					} else if (splashAd.laType == 5) {
						L.e("AdsMOGO SDK", (new StringBuilder(String.valueOf(uri))).append("\u3000").toString());
						try {
							Intent intent = new Intent("android.intent.action.DIAL", uri);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							splashAd.activity.startActivity(intent);
						} catch (Exception e) {
							L.e("AdsMOGO SDK", (new StringBuilder(" Can't call:")).append(e).toString());
						}
						splashAd.reportClick();
						splashAd.scheduleJumpDelay();
						break;
					} else if (splashAd.laType == 7) {
						try {
							NetworkAdapterFactory.openUrlInBrowser(splashAd.activity, splashAd.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkConfig(),
									splashAd.link);
						} catch (Exception e) {
							L.e("AdsMOGO SDK", (new StringBuilder("s2s startActivity err:")).append(e).toString());
						}
						splashAd.reportClick();
						splashAd.scheduleJumpDelay();
						break;
					} else if (splashAd.laType == 10) {
						// The check ignores case: a link ending in .MP3 opens as audio, one ending
						// in .mp4 as video, and anything else in the browser. All three report the
						// click.
						if(splashAd.link.toLowerCase().endsWith(".mp3")) {
							Intent intent = new Intent("android.intent.action.VIEW");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setDataAndType(Uri.parse(splashAd.link), "audio/*");
							splashAd.activity.startActivity(intent);
							splashAd.reportClick();
						} else if(splashAd.link.toLowerCase().endsWith(".mp4")) {
							Intent intent = new Intent();
							intent.setAction("android.intent.action.VIEW");
							intent.setDataAndType(uri, "video/*");
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							splashAd.activity.startActivity(intent);
							splashAd.reportClick();
						} else {
							NetworkAdapterFactory.openUrlInBrowser(splashAd.activity, splashAd.configInterface.getXConfigCenter().adsMogoConfigDataList.getCurConfigData().getLinkConfig(),
								splashAd.link);
							splashAd.reportClick();
						}
						
						splashAd.scheduleJumpDelay();
						break;
					} else if (splashAd.laType == 11) {
						try {
							if (splashAd.link.contains("://")) {
								Intent mIntent = new Intent();
								mIntent.setAction("android.intent.action.VIEW");
								Uri content_url = Uri.parse(splashAd.link);
								mIntent.setData(content_url);
								mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								splashAd.activity.startActivity(mIntent);
							} else {
								Intent launchIntent = splashAd.activity.getPackageManager().getLaunchIntentForPackage(splashAd.packageName);
								launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								splashAd.activity.startActivity(launchIntent);
							}
						} catch (Exception e1) {
							L.w("AdsMOGO SDK", (new StringBuilder("onclick open activity err:")).append(e1).toString());
							Toast.makeText(splashAd.activity, "\u6253\u5F00\u5E94\u7528\u5931\u8D25", Toast.LENGTH_SHORT).show();
						}
						splashAd.reportClick();
						splashAd.scheduleJumpDelay();
						break;
					}
					// Reached by any laType not handled above. This intent has no NEW_TASK flag,
					// and a failure goes to the outer catch.
					Intent intent2 = new Intent();
					intent2.setAction("android.intent.action.VIEW");
					intent2.setData(uri);
					splashAd.activity.startActivity(intent2);
					splashAd.reportClick();
					splashAd.scheduleJumpDelay();
					break;

            }
        } catch (Exception e) {
            e.printStackTrace();
            L.e("AdsMOGO SDK", "click splash error:", e);
            Message msg = new Message();
            msg.what = 5;
            splashAd.handler.sendMessage(msg);
        }
    }
}
