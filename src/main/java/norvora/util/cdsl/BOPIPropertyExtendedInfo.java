/*
 * Pairs a property's name with its client domain.
 */
package norvora.util.cdsl;

import norvora.util.client.domain.ClientDomain;

public interface BOPIPropertyExtendedInfo {
  String getName();
  
  ClientDomain getDomain();
}
