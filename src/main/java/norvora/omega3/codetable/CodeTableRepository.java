package norvora.omega3.codetable;

import norvora.util.client.ClientException;
import norvora.util.common.JDEException;
import norvora.util.common.util.CodeItem;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The application's code tables, read once from the resource CODE_TABLES_RESOURCE. Each line is
 * either "table|default code" or "table|locale|code|description|enabled"; lines starting with #
 * are comments.
 */
public final class CodeTableRepository {

  static final String CODE_TABLES_RESOURCE = "norvora/omega3/CodeTables.txt";

  private static final CodeTableRepository INSTANCE = new CodeTableRepository();

  private final Map<String, CodeTable> tables = new LinkedHashMap<>();

  private CodeTableRepository() {
    final InputStream in = CodeTableRepository.class.getClassLoader()
      .getResourceAsStream(CODE_TABLES_RESOURCE);
    if (in == null) {
      return;
    }
    try (BufferedReader reader = new BufferedReader(
      new InputStreamReader(in, StandardCharsets.UTF_8))) {
      String line;
      while ((line = reader.readLine()) != null) {
        if (line.isBlank() || line.startsWith("#")) {
          continue;
        }
        final String[] cols = line.split("\\|", -1);
        final CodeTable table = tables.computeIfAbsent(cols[0], CodeTable::new);
        if (cols.length == 2) {
          table.setDefaultCode(cols[1]);
        } else {
          table.addItem(new CodeItem(cols[2], cols[3], Locale.forLanguageTag(cols[1]),
            Boolean.parseBoolean(cols[4])));
        }
      }
    } catch (IOException e) {
      throw new IllegalStateException(e);
    }
  }

  public static CodeTableRepository getInstance() {
    return INSTANCE;
  }

  /**
   * Returns the named table; the locale is taken by the callers' filtering of its items.
   *
   * @throws JDEException if there is no table of that name.
   */
  public CodeTable getCodeTable(final String name, final Locale locale) throws JDEException {
    final CodeTable table = tables.get(name);
    if (table == null) {
      throw new ClientException(-117521, name);
    }
    return table;
  }
}
