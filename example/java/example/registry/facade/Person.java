package example.registry.facade;

import example.registry.struct.PersonDetails;
import example.registry.struct.PersonRegistration;

import norvora.omega3.Omega3ServerException;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Server side of the Person facade.
 */
public class Person {

  private static final AtomicLong NEXT_ID = new AtomicLong(1L);

  private final String instanceName;

  /**
   * @param instanceName the facade instance the errors of this server side name.
   */
  public Person(final String instanceName) {
    this.instanceName = instanceName;
  }

  /**
   * Registers a person under a new id.
   *
   * @throws Omega3ServerException if the date of birth does not lie in the past.
   */
  public PersonRegistration register(final PersonDetails details)
    throws Omega3ServerException {
    if (details.dateOfBirth.asLong() > System.currentTimeMillis()) {
      final Omega3ServerException e = new Omega3ServerException(instanceName,
        "PersonDetails$dateOfBirth", -700001, new String[0]);
      e.getMessageObject().setSeverity("1");
      final Omega3ServerException notRegistered = new Omega3ServerException(instanceName,
        null, -700002, new String[] { details.name });
      notRegistered.getMessageObject().setSeverity("2");
      e.addException(notRegistered);
      throw e;
    }
    final PersonRegistration registration = new PersonRegistration();
    registration.id = NEXT_ID.getAndIncrement();
    registration.details.assign(details);
    return registration;
  }
}
