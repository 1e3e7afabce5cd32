// Part of the stand-in for the app's server: its catalogue of service packages (data/services.tsv) and parts (data/parts.tsv).
package stubserver;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Services {
	static final String[] PART_KEYS = { "serverPartsId", "title", "image", "quantity", "category", "serverPartsPrice", "workHoursPrice" };
	private static List<Map<String, String>> packages, parts;

	private static synchronized void load() {
		if (packages == null) {
			packages = Data.table("services.tsv");
			parts = Data.table("parts.tsv");
		}
	}

	/** All packages: serverPackagesId, serverPackagesName, type, icon (URL), serverPrice, required, fromKm, everyKm,
	 *  everyMonths, gearBox, details, alerts (the last two: lines separated by |). */
	public static List<Map<String, String>> packages() {
		load();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : packages) {
			Map<String, String> row = new LinkedHashMap<String, String>(r);
			row.put("icon", CarRoutes.imageUrl(r.get("icon")));
			rows.add(row);
		}
		return rows;
	}

	public static Map<String, String> pkg(String serverPackagesId) {
		for (Map<String, String> p : packages()) if (p.get("serverPackagesId").equals(serverPackagesId)) return p;
		return null;
	}

	/** The packages that a car configuration (Cars.config row) can have: those of any gearbox or of its own. */
	public static List<Map<String, String>> forCar(Map<String, String> car) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> p : packages())
			if (p.get("gearBox").isEmpty() || Arrays.asList(p.get("gearBox").split(",")).contains(car.get("gearBoxTypeName"))) rows.add(p);
		return rows;
	}

	/** Whether a package is due at this mileage and car age in months (age < 0: unknown); required ones always are. */
	public static boolean recommended(Map<String, String> p, long km, long months) {
		if (Boolean.parseBoolean(p.get("required"))) return true;
		long from = Long.parseLong(p.get("fromKm")), every = Long.parseLong(p.get("everyKm"));
		if (km >= from && km % every < 5000) return true;
		String m = p.get("everyMonths");
		return !m.isEmpty() && months >= Long.parseLong(m) && months % Long.parseLong(m) < 6;
	}

	private static Map<String, String> partRow(Map<String, String> r) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (String k : PART_KEYS) row.put(k, r.get(k));
		row.put("image", CarRoutes.imageUrl(r.get("image")));
		return row;
	}

	/** The package's default parts: serverPartsId, title, image (URL), quantity, category, serverPartsPrice, workHoursPrice. */
	public static List<Map<String, String>> parts(String serverPackagesId) {
		load();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : parts) if (r.get("serverPackagesId").equals(serverPackagesId)) rows.add(partRow(r));
		return rows;
	}

	/** Any part (default or alternative), or null. */
	public static Map<String, String> part(String serverPartsId) {
		load();
		for (Map<String, String> r : parts) if (r.get("serverPartsId").equals(serverPartsId)) return partRow(r);
		return null;
	}

	/** The parts of a category that fit the car (a part with a brandId fits that brand's cars only); selected: "true"
	 *  for the package's default part. */
	public static List<Map<String, String>> alternatives(String category, Map<String, String> car) {
		load();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Map<String, String> r : parts)
			if (r.get("category").equals(category) && (r.get("brandId").isEmpty() || r.get("brandId").equals(car.get("brandId")))) {
				Map<String, String> row = partRow(r);
				row.put("selected", String.valueOf(!r.get("serverPackagesId").isEmpty()));
				rows.add(row);
			}
		return rows;
	}

	/** A package's price with these parts: serverPrice + Σ (serverPartsPrice + workHoursPrice). */
	public static BigDecimal price(Map<String, String> p, List<Map<String, String>> parts) {
		BigDecimal sum = new BigDecimal(p.get("serverPrice"));
		for (Map<String, String> part : parts) sum = sum.add(new BigDecimal(part.get("serverPartsPrice"))).add(new BigDecimal(part.get("workHoursPrice")));
		return sum;
	}
}
