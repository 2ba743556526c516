package norvora.util.cdsl;

import java.io.Serializable;
import java.util.Arrays;

/**
 * FixUp instances record a fixup as a path in the data reference model
 * together with the path to the related element in the type model.
 */
public class FixUp implements Serializable {

  /**
   * The version number of this class for the purposes of serialisation.
   */
  private static final long serialVersionUID = 8616499290494543776L;

  /**
   * The path element within the model, associated with this FixUp. The first
   * element in the array will represent the root part of the path, with
   * subsequent elements indicating the further downward traversal. The final
   * element in the array will represent the part of the model that requires
   * fixing.
   */
  private final String[] path;

  /**
   * The list element within the model, associated with this FixUp The first
   * element in the array will represent the root part of the type, with
   * subsequent elements indicating the further downward traversal. The final
   * element in the array indicates the type name of element in the model that
   * requires fixing.
   */
  private final String[] type;

  /**
   * Constructs a FixUp with the specified paths.
   *
   * @param path
   *          The path to the fixup in the data reference model
   * @param type
   *          The path to the related element in the type model
   *
   * @throws IllegalArgumentException
   *           if the path array is null or empty
   * @throws IllegalArgumentException
   *           if the type array is null or empty
   */
  public FixUp(String[] path, String[] type) {
    // Both arrays must be non-empty because the last element of each names the element to fix.
    if (path == null || path.length == 0) {
      throw new IllegalArgumentException(
        "Path for fixup must not be null or empty.");
    }
    if (type == null || type.length == 0) {
      throw new IllegalArgumentException(
        "Type for fixup must not be null or empty.");
    }
    // Copies keep later changes to the caller's arrays from altering this FixUp; each copy is
    // shallow.
    this.path = Arrays.copyOf(path, path.length);
    this.type = Arrays.copyOf(type, type.length);
  }

  
  public String[] getPath() {
    // Each call returns a fresh copy, so changing the result never changes this FixUp.
    return Arrays.copyOf(path, path.length);
  }

  
  public String[] getType() {
    // Each call returns a fresh copy, so changing the result never changes this FixUp.
    return Arrays.copyOf(type, type.length);
  }
}
