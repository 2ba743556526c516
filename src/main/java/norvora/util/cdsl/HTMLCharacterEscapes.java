package norvora.util.cdsl;

import com.fasterxml.jackson.core.SerializableString;
import com.fasterxml.jackson.core.io.CharacterEscapes;
import com.fasterxml.jackson.core.io.SerializedString;

/**
 * Makes Jackson write <, >, & and ' inside JSON strings as HTML numeric character references.
 */
public class HTMLCharacterEscapes extends CharacterEscapes {
  
  private static final long serialVersionUID = 1L;
  private final int[] asciiEscapes;
  
  public HTMLCharacterEscapes() {
    // start with set of characters known to require escaping (double-quote, backslash etc)
    int[] esc = CharacterEscapes.standardAsciiEscapesForJSON();
    // and force escaping of a few others:
    esc['<'] = CharacterEscapes.ESCAPE_CUSTOM;
    esc['>'] = CharacterEscapes.ESCAPE_CUSTOM;
    esc['&'] = CharacterEscapes.ESCAPE_CUSTOM;
    esc['\''] = CharacterEscapes.ESCAPE_CUSTOM;
    asciiEscapes = esc;
  }
  
  @Override
  public int[] getEscapeCodesForAscii() {
    // A copy is returned so callers cannot change the table this instance uses.
    return asciiEscapes.clone();
  }
  
  @Override
  public SerializableString getEscapeSequence(int ch) {
    // HTML numeric character references for the custom escaped characters
    if (ch == '<') {
      return new SerializedString("&#60;");
    }
    if (ch == '>') {
      return new SerializedString("&#62;");
    }
    if (ch == '&') {
      return new SerializedString("&#38;");
    }
    if (ch == '\'') {
      return new SerializedString("&#39;");
    }
    // Only the four characters marked ESCAPE_CUSTOM in the constructor are expected here.
    return null;
  }
  
}
