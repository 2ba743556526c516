/*
 * Checks that one CDSLInputHandler, used on one thread, binds valid input after a call that
 * failed. The failed call leaves the struct untouched, and its errors do not carry over into the
 * next call.
 */
package norvora.util.cdsl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.fasterxml.jackson.databind.ObjectMapper;

import example.registry.struct.PersonDetails;

import norvora.util.common.JDEException;
import norvora.util.type.struct.Struct;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CDSLInputHandlerTest {

  @Test
  void validInputAfterInvalidInputOnTheSameThreadIsBound() throws Exception {
    final ObjectMapper mapper = new ObjectMapper();
    final CDSLInputHandler handler = new CDSLInputHandler();
    final PersonDetails details = new PersonDetails();
    final ArrayList<Struct<?>> structs = new ArrayList<>(List.of(details));

    // An empty name and 99 dependants give a chain of exactly two: the head, and one nested
    // exception whose zero argument is dependants.
    final JDEException e = assertThrows(JDEException.class, () -> handler.parseInput(
      mapper.readTree("[{\"name\":\"\",\"dependants\":99}]"), structs));
    assertEquals("dependants", e.getNextException().getMessageObject().getZeroArgument());
    assertNull(e.getNextException().getNextException());
    assertNull(details.name);

    handler.parseInput(mapper.readTree("[{\"name\":\"Ann\",\"dependants\":3}]"), structs);
    assertEquals("Ann", details.name);
    assertEquals(3, details.dependants);
  }
}
