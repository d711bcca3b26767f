/*
 * Looks up per-channel settings in a static table keyed by the "CID" application property and uses
 * them to adapt the menu. Each row holds an id, a URL, a logo path and a hex text colour. Three
 * lookups scan the table the same way, and a blank column or an unknown id gives null. The URL
 * decides whether menu slots 6 or 7 are offered and what they open. The logo and colour are handed
 * to UnlockRewardMenu.displayMessages before the superclass shows the logo.
 */
package unnamed;

import com.jalsatix.midlet.XMIDlet;

public final class AdMidlet extends UnlockRewardMenu {

	/**
	 * Columns are {id, URL, logo path, hex colour}, and an empty string means "not set". Lookups
	 * stop at the first matching id, so a repeated id would never reach its later row.
	 */
	private static String[][] channels = { { "03",  "http://channel-a.example/game", "", "" }
	                                     , { "05",  "http://channel-b.example/game", "", "" }
	                                     , { "06",  "http://channel-c.example/game", "/logo2.png", "ffffff" }
	                                     , { "22",  "http://channel-d.example/game", "", "" }
	                                     , { "23",  "http://channel-e.example/game", "", "" }
	                                     , { "29",  "http://channel-f.example/game", "", "" }
	                                     , { "30",  "http://channel-g.example/game", "", "" }
	                                     , { "33",  "http://channel-h.example/game", "", "" }
	                                     , { "40",  "http://channel-i.example/game", "", "" }
	                                     , { "59",  "http://channel-j.example/game", "/logo3.png", "ffffff" }
	                                     , { "60",  "http://channel-j.example/game", "/logo3.png", "ffffff" }
	                                     , { "61",  "http://channel-j.example/game", "/logo3.png", "ffffff" }
	                                     , { "62",  "http://channel-j.example/game", "/logo3.png", "ffffff" }
	                                     , { "70",  "http://channel-k.example/game", "/logo4.png", "000000" }
	                                     , { "71",  "http://channel-j.example/game", "/logo3.png", "ffffff" }
	                                     , { "72",  "http://channel-j.example/game", "/logo3.png", "ffffff" }
	                                     , { "73",  "http://channel-j.example/game", "/logo3.png", "ffffff" }
	                                     , { "97",  "http://channel-l.example/game", "/logo5.png", "FBB95B" }
	                                     , { "156", "",                              "/logo6.png", "ffffff" }
	                                     , { "171", "",                              "/logo7.png", "ffffff" }
	                                     , { "194", "http://channel-m.example/game", "/logo8.png", "ffffff" } };

	/**
	 * Returns the URL of the first row whose id equals CID. A match with a blank URL ends the scan
	 * with null, as does no match. For example, "156" gives null and "194" gives that row's URL.
	 */
	private static String findChannelUrl() {
		final String cid = AppProperties.getProperty("CID");

		for (int i = 0; i < channels.length; ++i) {
			if (cid.equals(channels[i][0])) {
				if (GameUtil.isNotBlank(channels[i][1])) {
					return channels[i][1];
				} else {
					break;
				}
			}
		}

		return null;
	}

	/**
	 * Slots 6 and 7 try to open the channel URL and report whether that succeeded; every other
	 * slot, or a channel without a URL, reports false.
	 */
	@Override
	public final boolean isAvailable(final int id) {
		boolean res;
		switch (id) {
		case 6:
		case 7:
			final String url = findChannelUrl();

			if (url != null) {
				System.out.println(new StringBuffer().append("[URL] = ").append(url).toString());

				res = XMIDlet.core.openUrl(url, false);

				// The game loop is stopped only after the URL actually opened.
				if (res) {
					GameMain.stopRunning();
				}
				break;
			}
		// Reached by fall-through when the URL lookup gave null, so res is still assigned before
		// the return.
		default:
			res = false;
		}

		return res;
	}

	/**
	 * The logo and colour must be registered before the superclass draws, since it shows whatever
	 * messages are set.
	 */
	@Override
	public final void showLogoImage() {
		// 设置消息
		UnlockRewardMenu.displayMessages(findLogoUrl(), findLogoTxtColor());

		super.showLogoImage();
	}

	/**
	 * Same first-match scan as findChannelUrl, but it returns the logo path wrapped in a
	 * one-element array, or null.
	 */
	private static String[] findLogoUrl() {
		final String cid = AppProperties.getProperty("CID");

		for (int i = 0; i < channels.length; ++i) {
			if (cid.equals(channels[i][0])) {
				if (GameUtil.isNotBlank(channels[i][2])) {
					return new String[] { channels[i][2] };
				} else {
					break;
				}
			}
		}

		return null;
	}

	private static int[] findLogoTxtColor() {
		final String cid = AppProperties.getProperty("CID");

		for (int i = 0; i < channels.length; ++i) {
			if (cid.equals(channels[i][0])) {
				if (GameUtil.isNotBlank(channels[i][3])) {
					// The column is parsed as base 16, so "ffffff" becomes 16777215 and "FBB95B"
					// becomes 16496987.
					return new int[] { Integer.parseInt(channels[i][3], 16) };
				} else {
					break;
				}
			}
		}

		return null;
	}

	/**
	 * Keeps the superclass slots unless the channel has a URL. In that case slot 6, or slot 7 for
	 * CID "97", goes between slots 4 and 5.
	 */
	@Override
	public final int[] getSlotIndices() {
		int[] menus = super.getSlotIndices();

		if (findChannelUrl() != null) {
			if (AppProperties.getProperty("CID").equals("97")) {
				menus = new int[] { 0, 1, 2, 3, 4, 7, 5 };
			} else {
				menus = new int[] { 0, 1, 2, 3, 4, 6, 5 };
			}
		}

		return menus;
	}

	@Override
	public final String getAboutText() {
		// Joins the quoted MIDlet-Name property and fixed contact fields into one string, with "|"
		// between the fields.
		return new StringBuffer().append("《").append(AppProperties.getProperty("MIDlet-Name")).append("》")
		    .append("|开发公司：示例开发商")
		    .append("|运营公司：示例运营商")
		    .append("|客服电话：000-00000000-000")
		    .append("|客服邮箱：support@mail.example").toString();
	}

}
