package norvora.util.cdsl;

import norvora.util.client.ClientException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 *
 * CDSLFacadeListValidator provides utility methods to obtain a white listed
 * collection of valid facades from an input file.
 *
 */
public final class CDSLFacadeListValidator {

  /**
   * Singleton instance, lazily created with double-checked locking.
   */
  private static volatile CDSLFacadeListValidator validator = null;

  /**
   * Name of the class path resource listing the white listed facades, one per
   * line.
   */
  public static final String CDSL_CONFIG_FILE = "cdsl-config.txt";

  /**
   * Default private constructor to prevent instantiation.
   */
  private CDSLFacadeListValidator() {
  }

  /**
   * Get the singleton instance of the CDSLFacadeListValidator object
   *
   * @return object of type CDSLFacadeListValidator
   */
  public static CDSLFacadeListValidator getInstance() {
    // volatile on validator lets this unsynchronized check see only a fully built instance.
    if (validator == null) {
      synchronized (CDSLFacadeListValidator.class) {
        if (validator == null) {
          validator = new CDSLFacadeListValidator();
        }
      }
    }
    return validator;
  }

  /**
   * Get a white listed collection of facades
   *
   * @return List of strings of facades and associated operations that have been
   *         authorised.
   * @throws ClientException
   */
  protected List<String> getWhiteListedFacades() throws ClientException {
    // a set drops duplicate lines of the configuration file
    Set<String> validFacadeListWithDuplicates = new HashSet<String>();

    // A missing resource means nothing is white listed: an empty list is returned, not an error.
    InputStream in = this.getClass().getClassLoader()
      .getResourceAsStream(CDSL_CONFIG_FILE);
    if (in == null) {
      return new ArrayList<String>();
    }
    BufferedReader br = null;
    String line = "";
    try {
      // Every Java platform supports UTF-8, so the catch below is not expected to run.
      br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new ClientException(-117519, "UTF-8");
    }
    try {
      // Lines are stored as read, including empty lines and surrounding spaces.
      while ((line = br.readLine()) != null) {
        validFacadeListWithDuplicates.add(line);
      }
      br.close();
    } catch (IOException e1) {
      throw new RuntimeException(e1);
    }
    // The order follows the HashSet, not the order of lines in the file.
    List<String> validFacadeListNoDuplicates = new ArrayList<String>(
      validFacadeListWithDuplicates);

    return validFacadeListNoDuplicates;
  }
}
