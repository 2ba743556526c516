package norvora.omega3.texthelper;

import norvora.omega3.Omega3ServerException;
import norvora.util.cdsl.DomainDefinitionAnnotation;
import norvora.util.client.bopi.PropertyInfo;
import norvora.util.common.JDEException;
import norvora.util.type.struct.Struct;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Base of an application's helper for one facade method: it holds the method's input structs,
 * runs its server side on them and keeps the result. Subclasses are named
 * projectPackage.interfaces.ServicePkg.Service_method_TH and have a public no-argument
 * constructor.
 */
public abstract class TextHelper {

  private String instanceName;

  private final ArrayList<Struct<?>> inputStructs;

  private final Class<?> returnType;

  private Struct<?> returnStruct;

  /**
   * @param returnType the struct class the server side returns.
   * @param inputs the structs the input binds into, in order.
   */
  protected TextHelper(final Class<? extends Struct<?>> returnType, final Struct<?>... inputs) {
    this.returnType = returnType;
    this.inputStructs = new ArrayList<>(Arrays.asList(inputs));
  }

  /**
   * Runs the facade method's server side on the input structs.
   *
   * @return the output struct.
   */
  protected abstract Struct<?> runServer() throws JDEException;

  public final void setInstanceName(final String name) {
    this.instanceName = name;
  }

  public final String getInstanceName() {
    return instanceName;
  }

  public final ArrayList<Struct<?>> getInputStructs() {
    return inputStructs;
  }

  /**
   * Runs the server side and keeps its result.
   *
   * @param handleRuntimeErrors if true, an unexpected RuntimeException of the server side is
   *          thrown as an Omega3ServerException that isApplicationRuntimeError.
   */
  public final void callServer(final boolean handleRuntimeErrors) throws JDEException {
    try {
      returnStruct = runServer();
    } catch (RuntimeException e) {
      if (!handleRuntimeErrors) {
        throw e;
      }
      throw new Omega3ServerException(instanceName, e);
    }
  }

  public final Struct<?> getReturnStruct() {
    return returnStruct;
  }

  /**
   * @return the domain fields of the input structs (direction 1) and of the return struct
   *         (direction 2), fields of nested structs included, named Struct$field$sub.
   */
  public final PropertyInfo[] getPropertiesInfo() {
    final List<PropertyInfo> result = new ArrayList<>();
    for (final Struct<?> input : inputStructs) {
      addProperties(input.getClass().getSimpleName(), input.getClass(), PropertyInfo.INPUT,
        result);
    }
    addProperties(returnType.getSimpleName(), returnType, PropertyInfo.OUTPUT, result);
    return result.toArray(new PropertyInfo[0]);
  }

  private static void addProperties(final String prefix, final Class<?> type,
    final int direction, final List<PropertyInfo> result) {
    for (final Field field : type.getFields()) {
      if (Modifier.isStatic(field.getModifiers())) {
        continue;
      }
      final String name = prefix + "$" + field.getName();
      final DomainDefinitionAnnotation domain =
        field.getAnnotation(DomainDefinitionAnnotation.class);
      if (Struct.class.isAssignableFrom(field.getType())) {
        addProperties(name, field.getType(), direction, result);
      } else if (domain != null) {
        result.add(new PropertyInfo(name, domain.main(), direction));
      }
    }
  }
}
