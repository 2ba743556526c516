package example.registry.struct;

import norvora.util.cdsl.DomainDefinitionAnnotation;
import norvora.util.type.struct.Struct;

/**
 * A registered person: the details and the id they were registered under.
 */
public class PersonRegistration extends Struct<PersonRegistration> {

  private static final long serialVersionUID = 1L;

  @DomainDefinitionAnnotation(main = "PERSON_ID")
  public long id;

  public PersonDetails details = new PersonDetails();
}
