/*
 * Holds one table's default code and its items in load order, with all locales mixed;
 * CodeTableRepository fills it, and callers filter items by locale while iterating.
 */
package norvora.omega3.codetable;

import norvora.util.common.util.CodeItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A named code table: its default code and its items in every locale.
 */
public class CodeTable implements Iterable<CodeItem> {

  private final String name;

  private String defaultCode;

  private final List<CodeItem> items = new ArrayList<>();

  public CodeTable(final String name) {
    this.name = name;
  }

  public final String getName() {
    return name;
  }

  public final String getDefaultCode() {
    return defaultCode;
  }

  final void setDefaultCode(final String code) {
    this.defaultCode = code;
  }

  /**
   * Package-private, like setDefaultCode, so only code in this package fills the table; a repeated
   * item is kept twice.
   */
  final void addItem(final CodeItem item) {
    items.add(item);
  }

  @Override
  public Iterator<CodeItem> iterator() {
    return items.iterator();
  }
}
