// Part of the stand-in for the app's server: choosing a car (brand, model, configuration) from the catalogue, and the
// catalogue's placeholder images.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;

final class CarRoutes {
	static final String IMG = "/img/car.png";
	private static StubServer server;

	static void register(StubServer s) {
		server = s;
		s.route("/appointment/chooseCarBrand.do", CarRoutes::brands);
		s.route("/appointment/chooseCarModel.do", CarRoutes::models);
		s.route("/appointment/chooseCarConfig.do", CarRoutes::configs);
		s.route(IMG, CarRoutes::image);
	}

	private static Object brands(Request req) {
		JSONArray a = new JSONArray();
		Set<String> seen = new LinkedHashSet<String>();
		for (Map<String, String> r : Cars.rows())
			if (seen.add(r.get("brandId"))) a.put(Json.obj("brandId", r.get("brandId"), "brandName", r.get("brandName"), "brandImg", r.get("brandImg")));
		return a;
	}

	private static Object models(Request req) throws Fail {
		JSONArray a = new JSONArray();
		Set<String> seen = new LinkedHashSet<String>();
		for (Map<String, String> r : Cars.rows())
			if (r.get("brandId").equals(req.field("brandId")) && seen.add(r.get("carModelId")))
				a.put(Json.obj("carModelId", r.get("carModelId"), "carModelName", r.get("carModelName")));
		if (a.length() == 0) throw new Fail("没有该品牌的车系");
		return a;
	}

	private static Object configs(Request req) throws Fail {
		JSONArray a = new JSONArray();
		for (Map<String, String> r : Cars.rows())
			if (r.get("carModelId").equals(req.field("carModelId")))
				a.put(Json.obj("carConfigId", r.get("carConfigId"), "displacement", r.get("displacement"), "gearBoxTypeName", r.get("gearBoxTypeName"),
						"fuelTypeName", r.get("fuelTypeName"), "appearStartTime", r.get("appearStartTime"), "appearEndTime", r.get("appearEndTime")));
		if (a.length() == 0) throw new Fail("没有该车系的车型");
		return a;
	}

	/** A 48×48 PNG of one colour, c = RRGGBB. */
	/** URL of a placeholder image of one colour (RRGGBB) on this server: the catalogues' pictures. */
	static String imageUrl(String colour) {
		return (server == null ? "" : server.host()) + IMG + "?c=" + colour;
	}

	private static Object image(Request req) throws Exception {
		BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Integer.parseInt(req.field("c").isEmpty() ? "888888" : req.field("c"), 16)).getRGB();
		for (int x = 0; x < 48; x++)
			for (int y = 0; y < 48; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return Reply.bytes("image/png", out.toByteArray());
	}
}
