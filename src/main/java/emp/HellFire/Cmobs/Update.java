package emp.HellFire.Cmobs;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.bukkit.Bukkit;
import org.w3c.dom.Element;

/**
 * Looks up the latest version on bukkit.org. The feed can be changed with the system property
 * custommobs.updateFeed.
 */
public class Update {
	private static final String FEED = "https://dev.bukkit.org/bukkit-plugins/custommobs/files.rss";
	private static final int TIMEOUT = 5000;

	/**
	 * Reads the version from the title of the newest file, e.g. "CustomMobs v2.5".
	 * 
	 * @return Latest version, or the running one if the feed couldn't be read
	 */
	public double getVersion() {
		// Set with -Dcustommobs.updateFeed=<url> when starting the server; otherwise the
		// bukkit.org feed is read.
		String feed = System.getProperty("custommobs.updateFeed", FEED);
		try {
			URLConnection con = new URL(feed).openConnection();
			// Connecting and each read give up after 5000 ms, so an unreachable or silent feed
			// fails instead of waiting.
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			try (InputStream in = con.getInputStream()) {
				Element newest = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
						.parse(in).getElementsByTagName("item").item(0);
				String title = newest.getElementsByTagName("title").item(0).getTextContent();
				// The first "v" with digits wins: "CustomMobs v2.5.1" gives 2.5, "v3" gives 3.0.
				Matcher m = Pattern.compile("v(\\d+(\\.\\d+)?)").matcher(title);
				if (!m.find()) {
					throw new IllegalArgumentException("no version in '" + title + "'");
				}
				return Double.parseDouble(m.group(1));
			}
		} catch (Exception e) {
			Bukkit.getLogger().warning("[CustomMobs] Could not check for updates: " + e);
			return CustomMobs.localversion;
		}
	}
}
