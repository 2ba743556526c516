package norvora.util.cdsl;

import norvora.omega3.texthelper.TextHelper;
import norvora.util.client.bopi.PropertyInfo;
import norvora.util.client.domain.ClientDomain;
import norvora.util.common.domain.Domain;
import norvora.util.common.domain.DomainException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads property metadata from the supplied TextHelper on every call; nothing is cached between
 * calls.
 */
public class BOPIExtendedTypeInfoImpl implements BOPIExtendedTypeInfo {
  
  private final TextHelper textHelper;
  
  public BOPIExtendedTypeInfoImpl(TextHelper textHelper) { 
    this.textHelper = textHelper;
  } 

  public final BOPIPropertyExtendedInfo[] getOutputCodetableProperties() throws DomainException { 
    return getPropertiesInfo(PropertyInfo.OUTPUT);
  }
 
  public final BOPIPropertyExtendedInfo[] getInputCodetableProperties() throws DomainException { 
    return getPropertiesInfo(PropertyInfo.INPUT);
  } 
  
  /**
   * Keeps only properties of the given direction whose domain is a code table, in TextHelper
   * order. Returns an empty array, never null, when none match.
   */
  private BOPIPropertyExtendedInfo[] getPropertiesInfo(int direction) throws DomainException { 
    List<BOPIPropertyExtendedInfo> ret = new ArrayList<BOPIPropertyExtendedInfo>();
    
    PropertyInfo[] pis = textHelper.getPropertiesInfo();
    for (int i = 0; i < pis.length; i++) { 
      final PropertyInfo pi = pis[i];
      final ClientDomain domain = pi.getDomain();
      if (pi.getDirection() == direction && domain.isCodeTable())  
        ret.add(new BOPIPropertyExtendedInfo() { 
            public String getName() { 
              return pi.getName();
            }
            
            public ClientDomain getDomain() { 
              return domain;
            }
          });
    }
    return ret.toArray(new BOPIPropertyExtendedInfo[0]);
  }

  /**
   * One fix-up per output property whose domain descends from a date, datetime, code table code or
   * frequency pattern domain; all other properties are skipped.
   */
  public final List<FixUp> generateFixUps() throws DomainException { 
    PropertyInfo[] pis = textHelper.getPropertiesInfo();
    List<FixUp> result = new ArrayList<FixUp>(pis.length);
    
    for (int i = 0; i < pis.length; i++) { 
      // fixUps are only generated for output properties
      final PropertyInfo pi = pis[i];
      if (pi.getDirection() != PropertyInfo.OUTPUT || !requiresFixUp(pi.getDomain())) 
        continue;
      
      String[] path = convertNameToFixUpPath(pi.getName());
      String[] type = generateType(pi.getDomain());
      result.add(new FixUp(path, type));
    }
    
    return result;
  }
  
  /**
   * Branch order matters because the first matching ancestor wins. A code table result carries its
   * table name as a second element.
   */
  private static String[] generateType(ClientDomain domain) throws DomainException { 
    if (domain.isDescendant("SVR_DATE")) { 
      return new String[] {"date"};
    } else if (domain.isDescendant("SVR_DATETIME")) { 
      return new String[]{"datetime"};
    } else if (domain.isDescendant("FREQUENCY_PATTERN")) { 
      return new String[]{"frequencypattern"};
    } else if (domain.isCodeTable()) {
      String codetableName = domain.getClientOptions().getCodeTableName();
      return new String[] {"codetable", codetableName};
    } else { 
      // there is an error somewhere, try to fail gracefully here.
      return new String[] {"unhandled-type"};
    }
  }
  
  /**
   * Must stay in step with the branches of generateType, which otherwise emits the unhandled-type
   * marker.
   */
  private static boolean requiresFixUp(Domain domain) { 
    if (domain.isDescendant("SVR_DATE") || domain.isDescendant("SVR_DATETIME") ||  
        domain.isDescendant("CODETABLE_CODE") || domain.isDescendant("FREQUENCY_PATTERN")) 
      return true;
    
    return false;
  }
  
  /**
   * Converts a property name into a fixup path.
   *
   * The fixup path is a list of strings that denote a path through the input object.  This code converts 
   * dollar separated property names into a fixup path by removing the first element and using the remaining
   * elements.  The first element corresponds to the class name and therefore is not part of the fixup path 
   * and must be removed.
   */
  private static String[] convertNameToFixUpPath(String name) { 
    // split takes a regex, so the dollar is escaped. "Dtls$person$name" gives {"person", "name"};
    // a name with no dollar gives an empty path.
    String[] pathElements = name.split("\\$");
    return Arrays.copyOfRange(pathElements, 1, pathElements.length);
  }
}
