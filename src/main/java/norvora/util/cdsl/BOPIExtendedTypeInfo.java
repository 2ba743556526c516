/*
 * Declares lookups of a type's code-table properties, split into input and output, and the
 * generation of its fix-ups; each call may throw DomainException.
 */
package norvora.util.cdsl;

import norvora.util.common.domain.DomainException;

import java.util.List;

public interface BOPIExtendedTypeInfo {
  BOPIPropertyExtendedInfo[] getOutputCodetableProperties() throws DomainException;

  BOPIPropertyExtendedInfo[] getInputCodetableProperties() throws DomainException;
  
  List<FixUp> generateFixUps() throws DomainException;
}
