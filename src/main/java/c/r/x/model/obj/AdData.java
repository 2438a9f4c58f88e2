/*
 * A mutable bean for one parsed ad. id is a public field that can also be set through setId, and
 * the other fields are private. The int fields type and link_Type stay 0 when their setters are
 * never called, and the String fields stay null.
 */
package c.r.x.model.obj;

/**
 * One ad as APIAdapter parses it: session id, text, image, link, apk, ad type and link type.
 */
public class AdData {
	public String id;
	private String text;
	private String img;
	private String link_Url;
	private String apk;
	private int type;
	private int link_Type;

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLink_Url() {
		return link_Url;
	}

	public void setLink_Url(String link_Url) {
		this.link_Url = link_Url;
	}

	public void setApk(String apk) {
		this.apk = apk;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLink_Type(int link_Type) {
		this.link_Type = link_Type;
	}
}
