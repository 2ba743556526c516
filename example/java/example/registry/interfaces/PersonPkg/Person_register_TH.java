/*
 * Binds the register facade method to its server side, with one PersonDetails input and a
 * PersonRegistration result.
 */
package example.registry.interfaces.PersonPkg;

import example.registry.facade.Person;
import example.registry.struct.PersonDetails;
import example.registry.struct.PersonRegistration;

import norvora.omega3.texthelper.TextHelper;
import norvora.util.common.JDEException;
import norvora.util.type.struct.Struct;

/**
 * Helper for Person.register: binds a PersonDetails and returns a PersonRegistration.
 */
public class Person_register_TH extends TextHelper {

  public Person_register_TH() {
    super(PersonRegistration.class, new PersonDetails());
  }

  @Override
  protected Struct<?> runServer() throws JDEException {
    // The cast holds because the constructor supplies exactly one input struct, a PersonDetails;
    // the server side's errors carry this helper's instance name.
    return new Person(getInstanceName()).register((PersonDetails) getInputStructs().get(0));
  }
}
