package backoffice;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * The back-office stand-in's data: one table a file in stubs/data (NAME.txt, the column names on the
 * first line, then one row a line, values separated by '|'), held in memory and changed by the
 * operations, so that the next report shows each change.
 */
public class DataSet {

	private final Map<String, List<Map<String, String>>> tables = new TreeMap<>();

	/** Reads the tables from the folder named by the property stub.data, stubs/data by default. */
	public static DataSet load() throws IOException {
		DataSet data = new DataSet();
		Path folder = Paths.get(System.getProperty("stub.data", "stubs/data"));
		try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, "*.txt")) {
			for (Path file : files) {
				List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
				String[] columns = lines.get(0).split("\\|", -1);
				List<Map<String, String>> rows = data.rows(file.getFileName().toString().replace(".txt", ""));
				for (String line : lines.subList(1, lines.size())) {
					if (line.isEmpty())
						continue;
					String[] values = line.split("\\|", -1);
					Map<String, String> row = new LinkedHashMap<>();
					for (int i = 0; i < columns.length; i++)
						row.put(columns[i], i < values.length ? values[i] : "");
					rows.add(row);
				}
			}
		}
		return data;
	}

	/** The rows of a table, made empty when it does not exist yet; changes to the list are kept. */
	public synchronized List<Map<String, String>> rows(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	public synchronized List<Map<String, String>> select(String table, Predicate<Map<String, String>> where) {
		return rows(table).stream().filter(where).collect(Collectors.toList());
	}

	/** The rows whose column holds the value. */
	public List<Map<String, String>> where(String table, String column, String value) {
		return select(table, row -> String.valueOf(value).equals(row.get(column)));
	}

	/** The first row whose column holds the value, or null. */
	public Map<String, String> find(String table, String column, String value) {
		List<Map<String, String>> rows = where(table, column, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public synchronized Map<String, String> insert(String table, Map<String, String> row) {
		rows(table).add(row);
		return row;
	}
}
