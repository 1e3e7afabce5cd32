// Part of the stand-in for the app's server: reads its data files from the classpath (/stubserver/data/...).
package stubserver;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public final class Data {
	public static InputStream open(String name) {
		InputStream in = Data.class.getResourceAsStream("/stubserver/data/" + name);
		if (in == null) throw new IllegalStateException("data file missing: " + name);
		return in;
	}

	public static byte[] bytes(String name) {
		try (InputStream in = open(name)) {
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** A UTF-8 .properties file. */
	public static Properties properties(String name) {
		Properties p = new Properties();
		try (InputStream in = open(name)) {
			p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return p;
	}

	/** A UTF-8 tab-separated file: the first line names the columns; blank lines and lines starting with # are skipped. */
	public static List<Map<String, String>> table(String name) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(open(name), StandardCharsets.UTF_8))) {
			String[] columns = null;
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#")) continue;
				String[] cells = line.split("\t", -1);
				if (columns == null) {
					columns = cells;
					continue;
				}
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < columns.length; i++) row.put(columns[i], i < cells.length ? cells[i] : "");
				rows.add(row);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return rows;
	}
}
