package sdk.controller.adsmogoconfigsource;

import c.r.x.model.obj.Extra;

import java.util.ArrayList;
import java.util.List;

public class XConfigData {
	private Extra extra = null;
	private ArrayList configList = null;
	private List mogo_js = null;
	private String tag = "";
	private List linkConfig = null;

	public XConfigData() {
		extra = new Extra();
		configList = new ArrayList();
	}

	public final ArrayList getConfigList() {
		return configList;
	}

	public final void setExtra(Extra extra) {
		this.extra = extra;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final void setConfigList(ArrayList configList) {
		this.configList = configList;
	}

	public final void setMogoJs(List mogo_js) {
		this.mogo_js = mogo_js;
	}

	public final String getCn() {
		return this.tag;
	}

	public final List getMogoJs() {
		return mogo_js;
	}

	public final void setLinkConfig(List linkConfig) {
		this.linkConfig = linkConfig;
	}

	public final List getLinkConfig() {
		return linkConfig;
	}

	public Extra getExtra() {
		return this.extra;
	}
}
