package sdk.controller.adsmogoconfigsource;

import android.location.Location;
import android.view.ViewGroup;

import c.r.x.model.XConfigDataList;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class XConfigCenter {
	private ViewGroup view;
	private int height;
	private int width;
	private int adSize;
	private int adType;
	private ViewGroup customView;
	private String appid;
	private int pngSize;
	private boolean manualRefresh;
	private String countryCode;
	private boolean sendDataed = false;
	private boolean isJsCount = false;
	private List mogo_js = new ArrayList();
	private boolean expressMode;

	public boolean isExpressMode() {
		return expressMode;
	}

	public void setExpressMode(boolean expressMode) {
		this.expressMode = expressMode;
	}

	public boolean isSendDataed() {
		return sendDataed;
	}

	public void setSendDataed(boolean sendDataed) {
		this.sendDataed = sendDataed;
	}

	public boolean getIsJsCount() {
		return isJsCount;
	}

	public void setIsJsCount(boolean isJsCount) {
		this.isJsCount = isJsCount;
	}

	public List getMogo_js() {
		return mogo_js;
	}

	public void setMogo_js(List mogo_js) {
		this.mogo_js = mogo_js;
	}

	public int getAdps() {
		return adps;
	}

	public void setAdps(int adps) {
		this.adps = adps;
	}

	private Location mogoLocation;
	private String cityName;
	private int adps = 1;
	private boolean rotateDefinedAd = false;

	public boolean isRotate_DEFINED_AD() {
		return rotateDefinedAd;
	}

	public void setRotate_DEFINED_AD(boolean rotate_DEFINED_AD) {
		this.rotateDefinedAd = rotate_DEFINED_AD;
	}

	public static Hashtable registry = new Hashtable();
	public static Hashtable listeners = new Hashtable();

	public int getAdSize() {
		return adSize;
	}

	public void setAdSize(int adSize) {
		this.adSize = adSize;
	}

	public int getAdType() {
		return adType;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public ViewGroup getCustomView() {
		return customView;
	}

	public void setCustomView(ViewGroup customView) {
		this.customView = customView;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid != null ? appid.toLowerCase().trim() : appid;
	}

	public int getPngSize() {
		return pngSize;
	}

	public void setPngSize(int pngSize) {
		this.pngSize = pngSize;
	}

	public boolean isManualRefresh() {
		return manualRefresh;
	}

	public void setManualRefresh(boolean manualRefresh) {
		this.manualRefresh = manualRefresh;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}

	private String latitudeAndlongitude;

	public String getLatitudeAndlongitude() {
		return latitudeAndlongitude;
	}

	public void setLatitudeAndlongitude(String latitudeAndlongitude) {
		this.latitudeAndlongitude = latitudeAndlongitude;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public Location getMogoLocation() {
		return mogoLocation;
	}

	public void setMogoLocation(Location mogoLocation) {
		this.mogoLocation = mogoLocation;
	}

	public ViewGroup getView() {
		return view;
	}

	public void setView(ViewGroup view) {
		this.view = view;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public XConfigDataList adsMogoConfigDataList = new XConfigDataList();

}
