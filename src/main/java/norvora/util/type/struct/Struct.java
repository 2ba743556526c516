package norvora.util.type.struct;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Base of the application's structs, whose data are their public fields.
 *
 * @param <T> the struct type itself.
 */
public abstract class Struct<T> implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Copies every public field of other into this struct.
   */
  public void assign(final T other) {
    for (final Field field : getClass().getFields()) {
      if (!Modifier.isStatic(field.getModifiers())) {
        try {
          field.set(this, field.get(other));
        } catch (IllegalAccessException e) {
          throw new IllegalStateException(e);
        }
      }
    }
  }
}
