package norvora.util.cdsl;

import com.fasterxml.jackson.databind.JsonNode;

import norvora.util.client.Trace;
import norvora.util.common.JDEException;
import norvora.util.type.struct.Struct;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * CDSLInputHandler handles input data for a specific class type.
 * 
 * 
 */
public final class CDSLInputHandler implements Serializable {

  private static final long serialVersionUID = 16705L;

  /**
   * ThreadLocal for holding validation exceptions.
   */
  private static final ThreadLocal<ArrayList<JDEException>> VALIDATIONEXCEPTIONS =
    new ThreadLocal<ArrayList<JDEException>>() {

      // Each thread has its own list, so deserializers can report errors without a reference to
      // this handler.
      @Override
      protected ArrayList<JDEException> initialValue() {
        return new ArrayList<JDEException>();
      }
    };

  /**
   * Parse node and map to the class specified. It also validates fields if any
   * annotations exist while mapping to class specified.
   * 
   * @param input
   *          Holds data from JSON input.
   * @param classes
   *          inputs where these data will be copied.
   * @throws JDEException Thrown if any input value exists with invalid values.
   */
  public void parseInput(final JsonNode input,
    final ArrayList<Struct<?>> classes) throws JDEException {
    // Nodes pair with classes by position; JSON elements past classes.size() are ignored.
    int i = 0;

    for (JsonNode node : input) {

      Struct<?> original = null;
      //
      // NOTE: original will be null if there are extra inputs. The provided
      // inputs need to be under the size of classes array.
      //
      if (i < classes.size()) {
        original = classes.get(i);
        i++;
      }

      if (original != null) {

        Trace.debugWithThreadId("norvora.cdsl.servlet.before.serialization",
          new String[] {original.getClass().getName(), node.toString()});

        // Conversion runs the contextual deserializers, which record field errors in the thread's
        // list instead of throwing. The list is emptied first, as the thread serves many requests.
        getValidationExceptions().clear();
        Struct<?> newS = DataServiceServlet.JACKSON_MAPPER
          .convertValue(node, original.getClass());

        Trace.debugWithThreadId("norvora.cdsl.servlet.after.serialization",
          new String[0]);

        // Gathers whatever the deserializers recorded on this thread.
        final ArrayList<JDEException> exceptions = getValidationExceptions();

        // Validation exception stack handler
        JDEException headEx = null;
        // The first exception becomes the head and the rest are attached to it, so every field
        // error surfaces in one throw.
        for (final JDEException exception : exceptions) {
          if (headEx == null) {
            Trace.debugWithThreadId("norvora.cdsl.servlet.error.handling",
              new String[] {exception.getLocalizedMessage()});
            headEx = exception;
          } else {
            Trace.debugNoLocalization(exception.getLocalizedMessage());
            headEx.addException(exception);
          }
        }

        // Throw the first exception carrying the others, or copy the values
        if (headEx != null) {
          // On error, original keeps its old values and no later node is processed.
          throw headEx;
        } else {
          ((Struct) original).assign(newS);
        }
      }
    }
  }

  /**
   * Returns a list of JDE exceptions that will be thrown after the mapping is
   * done to copy the node data to the class inputs.
   * 
   * @return Validation exceptions
   */
  public static ArrayList<JDEException> getValidationExceptions() {
    return VALIDATIONEXCEPTIONS.get();
  }
}
