package solid.jdbc;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

/**
 * Reads a solid.ini file: "[Section]" headers and "Key = value" lines, both matched without regard
 * to case. Lines starting with ';' are comments.
 */
final class SolidIni {
	private final HashMap<String, String> s_values = new HashMap<String, String>();

	SolidIni(String fileName) throws Exception {
		// Keys that come before any section header fall under the empty section name.
		String section = "";
		try (BufferedReader in = new BufferedReader(new FileReader(fileName))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith(";"))
					continue;
				if (line.startsWith("[") && line.endsWith("]")) {
					section = line.substring(1, line.length() - 1).trim().toLowerCase();
					continue;
				}
				int eq = line.indexOf('=');
				// A line with no '=', or one starting with '=', is skipped. For example, "Port =
				// 1313" under "[Main]" is stored as "main\nport" with value "1313". A repeated key
				// keeps its last value.
				if (eq > 0)
					s_values.put(section + "\n" + line.substring(0, eq).trim().toLowerCase(),
							line.substring(eq + 1).trim());
			}
		}
	}

	/** Returns the trimmed value of key in section, or null when either is missing. */
	String getString(String section, String key) {
		// readLine never returns '\n', so the separator cannot collide with text in a section or
		// key.
		return s_values.get(section.toLowerCase() + "\n" + key.toLowerCase());
	}
}
