// Part of the stand-in for the app's server: its service shops (data/shops.tsv).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Shops {
	private static List<Map<String, String>> table;

	/** All shops (shopId, shopName, shopHeadIcon (URL on this server), address, connectionTel, openingHours, lat, lon, city). */
	public static synchronized List<Map<String, String>> rows() {
		if (table == null) table = Data.table("shops.tsv");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : table) {
			Map<String, String> row = new LinkedHashMap<String, String>(r);
			row.put("shopHeadIcon", CarRoutes.imageUrl(r.get("shopHeadIcon")));
			rows.add(row);
		}
		return rows;
	}

	/** The shop of that id, or null if unknown. */
	public static Map<String, String> shop(String shopId) {
		for (Map<String, String> row : rows())
			if (row.get("shopId").equals(shopId)) return row;
		return null;
	}
}
