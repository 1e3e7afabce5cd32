// Part of the stand-in for the app's server: its car catalogue (data/cars.tsv), one row per configuration.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Cars {
	private static List<Map<String, String>> table;

	/** All rows (brandId, brandName, brandImg, carModelId, carModelName, carConfigId, displacement, gearBoxTypeName,
	 *  fuelTypeName, appearStartTime, appearEndTime); brandImg is the full URL of the brand's image on this server. */
	public static synchronized List<Map<String, String>> rows() {
		if (table == null) table = Data.table("cars.tsv");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : table) {
			Map<String, String> row = new LinkedHashMap<String, String>(r);
			row.put("brandImg", CarRoutes.imageUrl(r.get("brandImg")));
			rows.add(row);
		}
		return rows;
	}

	/** The row of that configuration, or null if unknown. */
	public static Map<String, String> config(String carConfigId) {
		for (Map<String, String> row : rows())
			if (row.get("carConfigId").equals(carConfigId)) return row;
		return null;
	}
}
