/*
 * Stand-in for an outside ad SDK embedded under this package name: the HTTP helper
 * c.r.x.adview.AddBookmarkThread uses to get a bookmark's icon. A plain GET of the given URL;
 * the caller reads and closes the stream.
 */
package c.r.x.ycm.android.ads.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class HttpUtil {

	public static InputStream requestGet(String url) throws IOException {
		return new URL(url).openStream();
	}
}
