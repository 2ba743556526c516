package norvora.util.common.path;

/**
 * Reads values by path.
 */
public interface DataAccessor {

  /**
   * @return the value at the path.
   */
  String get(Path path);
}
