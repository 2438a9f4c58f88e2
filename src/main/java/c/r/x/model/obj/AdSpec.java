/*
 * Holds one server-to-server ad as plain mutable state. Each field is set by the parser through
 * its setter and read back by its getter, with no checks, defaults or derived values in between.
 * Because the class is Serializable it can travel in an intent extra, and every field except the
 * transient network list goes with it. Until set, the int fields read 0, the boolean reads false
 * and the rest read null.
 */
package c.r.x.model.obj;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One server-to-server ad as XItlAdapter.parseS2sXml reads it: the web, rich media or pop-up
 * content, the download details, the tracking URLs, the video part and the fallback networks.
 * XItlAdapter hands it to XWebView as the "s2s" extra for a video ad. The networks are not
 * carried in that extra (Ration is not Serializable); XWebView reads only the video part.
 */
public class AdSpec implements Serializable {
	/**
	 * Fixed, so a stream is matched against this number rather than one Java computes from the
	 * class shape. Adding or removing fields then still lets a stream be read, with any missing
	 * field left at its default.
	 */
	private static final long serialVersionUID = 1L;

	private int status;
	private int promptInstall;
	private String ad_url;
	private String ad_html;
	private String title;
	private String desc;
	private String logo_h;
	private String logo_l;
	private String confirm;
	private String cancel;
	private String clk;
	private String clktype;
	private int la_type;
	private int la_type2;
	private String wh;
	private int rm;
	private String rmHtml;
	private String sid;
	private String adid;
	private int adSize;
	private int ach;
	/**
	 * Declared as ArrayList, which is Serializable, so these lists travel with the ad in the
	 * extra. The getters return the very list the setter stored, so a caller's changes show up in
	 * this ad too.
	 */
	private ArrayList<String> imp_url;
	private ArrayList<String> clk_url;
	/**
	 * Reached only through getMogo_adjs_url and setMogo_adjs_url. The accessor names do not follow
	 * the field name, so a search for adJsUrls alone misses its callers.
	 */
	private ArrayList<String> adJsUrls;
	private String durl;
	private String iurl;
	private String rurl;
	private String pkg;
	private int type;
	private int videoType;
	private int videoClosable;
	private String videoClkUrl;
	private String videoExt;
	private String videoUrl;
	private String ssid;
	/**
	 * Skipped by serialization, so on the copy rebuilt from the extra this is null and getNetworks
	 * returns null there. Only the object the parser built holds the list.
	 */
	private transient ArrayList<Ration> networks;
	private String lat;
	private String pn;
	private String appIcon;
	private String app_desc;
	private List<String> appImage;
	private boolean downloadExtension;

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPromptInstall() {
		return promptInstall;
	}

	public void setPromptInstall(int promptInstall) {
		this.promptInstall = promptInstall;
	}

	public String getAd_url() {
		return ad_url;
	}

	public void setAd_url(String ad_url) {
		this.ad_url = ad_url;
	}

	public String getAd_html() {
		return ad_html;
	}

	public void setAd_html(String ad_html) {
		this.ad_html = ad_html;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getLogo_h() {
		return logo_h;
	}

	public void setLogo_h(String logo_h) {
		this.logo_h = logo_h;
	}

	public String getLogo_l() {
		return logo_l;
	}

	public void setLogo_l(String logo_l) {
		this.logo_l = logo_l;
	}

	public String getConfirm() {
		return confirm;
	}

	public void setConfirm(String confirm) {
		this.confirm = confirm;
	}

	public String getCancel() {
		return cancel;
	}

	public void setCancel(String cancel) {
		this.cancel = cancel;
	}

	public void setClk(String clk) {
		this.clk = clk;
	}

	public String getClk() {
		return clk;
	}

	public void setClktype(String clktype) {
		this.clktype = clktype;
	}

	public int getLa_type() {
		return la_type;
	}

	public void setLa_type(int la_type) {
		this.la_type = la_type;
	}

	public int getLa_type2() {
		return la_type2;
	}

	public void setLa_type2(int la_type2) {
		this.la_type2 = la_type2;
	}

	public String getWh() {
		return wh;
	}

	public void setWh(String wh) {
		this.wh = wh;
	}

	public int getRm() {
		return rm;
	}

	public void setRm(int rm) {
		this.rm = rm;
	}

	public String getRmHtml() {
		return rmHtml;
	}

	public void setRmHtml(String rmHtml) {
		this.rmHtml = rmHtml;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getAdid() {
		return adid;
	}

	public void setAdid(String adid) {
		this.adid = adid;
	}

	public int getAdSize() {
		return adSize;
	}

	public void setAdSize(int adSize) {
		this.adSize = adSize;
	}

	public int getAch() {
		return ach;
	}

	public void setAch(int ach) {
		this.ach = ach;
	}

	public ArrayList<String> getImp_url() {
		return imp_url;
	}

	/**
	 * Stores the reference as given, with no copy. If this is never called, or is called with
	 * null, getImp_url returns null.
	 */
	public void setImp_url(ArrayList<String> imp_url) {
		this.imp_url = imp_url;
	}

	public ArrayList<String> getClk_url() {
		return clk_url;
	}

	public void setClk_url(ArrayList<String> clk_url) {
		this.clk_url = clk_url;
	}

	public ArrayList<String> getMogo_adjs_url() {
		return adJsUrls;
	}

	public void setMogo_adjs_url(ArrayList<String> adJsUrls) {
		this.adJsUrls = adJsUrls;
	}

	public String getDurl() {
		return durl;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public String getIurl() {
		return iurl;
	}

	public void setIurl(String iurl) {
		this.iurl = iurl;
	}

	public String getRurl() {
		return rurl;
	}

	public void setRurl(String rurl) {
		this.rurl = rurl;
	}

	public String getPkg() {
		return pkg;
	}

	public void setPkg(String pkg) {
		this.pkg = pkg;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getVideoType() {
		return videoType;
	}

	public void setVideoType(int videoType) {
		this.videoType = videoType;
	}

	public int getVideoClosable() {
		return videoClosable;
	}

	public void setVideoClosable(int videoClosable) {
		this.videoClosable = videoClosable;
	}

	public String getVideoClkUrl() {
		return videoClkUrl;
	}

	public void setVideoClkUrl(String videoClkUrl) {
		this.videoClkUrl = videoClkUrl;
	}

	public String getVideoExt() {
		return videoExt;
	}

	public void setVideoExt(String videoExt) {
		this.videoExt = videoExt;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public ArrayList<Ration> getNetworks() {
		return networks;
	}

	public void setNetworks(ArrayList<Ration> networks) {
		this.networks = networks;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setPn(String pn) {
		this.pn = pn;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getApp_desc() {
		return app_desc;
	}

	public void setApp_desc(String app_desc) {
		this.app_desc = app_desc;
	}

	public List<String> getAppImage() {
		return appImage;
	}

	public void setAppImage(List<String> appImage) {
		this.appImage = appImage;
	}

	/**
	 * False unless setDownloadExtension(true) was called, since a boolean field starts false.
	 */
	public boolean isDownloadExtension() {
		return downloadExtension;
	}

	public void setDownloadExtension(boolean downloadExtension) {
		this.downloadExtension = downloadExtension;
	}
}
