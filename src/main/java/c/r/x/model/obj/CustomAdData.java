/*
 * A bare record with public fields that the parser assigns directly and that readers use as they
 * are; nothing here validates or links them. Strings start null, ints 0 and booleans false, so a
 * key the parser never sets reads as one of those.
 */
package c.r.x.model.obj;

import java.util.ArrayList;
import java.util.List;

/**
 * One house ad as the custom-ad server returns it and PublicCustomSuperAdapter.parseCustom
 * fills it: images, link, app details, pop-up texts, rich media resource and tracking URLs.
 */
public class CustomAdData {
	public String cid;
	public String imageLink;
	public String imageLink1;
	public String cpapkg;
	public String cparurl;
	public String cpadurl;
	public String cpaiurl;
	public String dR;
	public String title;
	public String desc;
	public String logo_h;
	public String logo_l;
	public String confirm;
	public String cancel;
	public String clk;
	public String ad_res_url;
	public String ad_res_ext;
	public String ad_res_clkUrl;
	public String link;
	public String ad_size;
	public String adText;
	public String adt;
	public String ade;
	public String pn;
	public String appName;
	public String iconLink;
	public String appDes;
	public String impUrlStrings;
	public String clickUrlStrings;
	public String cc;

	public int promptInstall;
	public int cW;
	public int cH;
	public int clktype;
	public int ad_res_type;
	public int ad_res_closable;
	public int ach;
	public int type;
	public int linkType;
	public int pw;
	public int ph;
	public int launchType;
	public int al;

	public boolean isDialog;
	public boolean isCc;
	public boolean isRm;
	public boolean isExtend;

	/**
	 * The only list created up front, so ad_js_list is non-null unless reassigned. The other three
	 * lists stay null until the parser sets them.
	 */
	public List<String> ad_js_list = new ArrayList<String>();
	public List imageUrlList;
	public ArrayList<String> impUrls;
	public ArrayList<String> clickUrls;
}
