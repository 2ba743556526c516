/*
 * Carries the input of a person registration; each annotated field becomes a property named
 * PersonDetails$field with the annotation's domain.
 */
package example.registry.struct;

import norvora.util.cdsl.DomainDefinitionAnnotation;
import norvora.util.type.Date;
import norvora.util.type.Money;
import norvora.util.type.struct.Struct;

/**
 * The details a person registers with.
 */
public class PersonDetails extends Struct<PersonDetails> {

  private static final long serialVersionUID = 1L;

  /**
   * This is the only mandatory field: empty text for it is an error, while the other fields take
   * their domain's empty value.
   */
  @DomainDefinitionAnnotation(main = "PERSON_NAME", mandatory = true)
  public String name;

  @DomainDefinitionAnnotation(main = "PERSON_TITLE")
  public String title;

  @DomainDefinitionAnnotation(main = "PERSON_DATE_OF_BIRTH")
  public Date dateOfBirth = Date.kZeroDate;

  @DomainDefinitionAnnotation(main = "PERSON_DEPOSIT")
  public Money deposit;

  @DomainDefinitionAnnotation(main = "PERSON_DEPENDANTS")
  public int dependants;
}
