package norvora.util.cdsl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the domain of a struct field and whether a value is required. The scalar
 * (de)serializers read it to validate and format the field.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DomainDefinitionAnnotation {

  /**
   * @return the domain name, for example SVR_STRING or an application domain.
   */
  String main();

  /**
   * @return true if an empty value is an error.
   */
  boolean mandatory() default false;
}
