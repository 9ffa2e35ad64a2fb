/*
 * Reads the encoding name declared in an XML prologue directly from raw bytes. getEncoding takes
 * the first element of the pair built by parseXmlPrologueEncoding. That method uses the
 * byte-search helpers to find <?xml at offset 0, the first ?>, the word encoding before it and the
 * quoted value after it. Any missing piece yields UTF-8, and a value the runtime cannot decode
 * with yields null.
 */
package app.util;

import app.log.Logger;

import java.io.UnsupportedEncodingException;

public class XmlEncodingDetector
{

  public static String getEncoding(byte[] theXml)
    {
      // since first element of pair is a String anyway, no further checks are
      // required
      return (String) ((parseXmlPrologueEncoding(theXml)).first);
    }

  private static boolean matchesAt(byte[] needle, byte[] haystack, int offset)
    {
      // Checking length first keeps the loop inside haystack; a needle that would run past the end
      // simply does not match.
      if ((offset + needle.length) > haystack.length)
        {
          return false;
        }

      for (int i = 0; i < needle.length; i++)
        {
          if (haystack[i + offset] != needle[i])
            {
              return false;
            }
        }

      return true;
    }

  /**
   * Returns the first offset at or after ofs where seq fully matches, or -1. A partial match that
   * hits the end of theBytes ends the search at once, since no later start could fit seq either.
   */
  private static int indexOfSequence(byte[] seq, byte[] theBytes, int ofs)
    {
      outerloop: while (ofs < theBytes.length)
        {
          for (int i = 0; i < seq.length; i++)
            {
              if ((ofs + i) >= theBytes.length)
                {
                  return -1;
                }
              if (theBytes[ofs + i] != seq[i])
                {
                  ofs++;
                  continue outerloop;
                }
            }
          return ofs;
        }

      return -1;
    }

  /**
   * Searches for each byte separately and keeps the smallest position, with Integer.MAX_VALUE
   * marking that none was found. For the two quote bytes and a"b'c searched from 0, the results 1
   * and 3 give 1.
   */
  private static int indexOfAnyByte(byte[] bytes, byte[] theBytes, int ofs)
    {
      int firstMatch = Integer.MAX_VALUE;
      for (int i = 0; i < bytes.length; i++)
        {
          int curPos = indexOfSequence(new byte[] { bytes[i] }, theBytes, ofs);
          // This test discards the -1 of a failed search.
          if (curPos >= ofs)
            {
              if (curPos < firstMatch)
                {
                  firstMatch = curPos;
                }
            }
        }
      if (firstMatch == Integer.MAX_VALUE)
        {
          return -1;
        }
      return firstMatch;
    }

  private static Pair2 parseXmlPrologueEncoding(byte[] theXml)
    {
      byte[] xmlStart = new byte[] { '<', '?', 'x', 'm', 'l' };
      byte[] xmlEnd = new byte[] { '?', '>' };
      byte[] encodingStr = new byte[] { 'e', 'n', 'c', 'o', 'd', 'i', 'n', 'g' };
      byte[] quotes = new byte[] { '\"', '\'' };

      Logger
            .getLogger()
            .trace(0,
                   "XmlToObjectParser.parseXmlPrologueEncoding",
                   "<<called>>");
      // Example: in <?xml encoding="UTF-8"?> the ?> starts at 22, encoding at 6, and the quotes
      // sit at 15 and 21. The value is the 21 - 1 - 15 = 5 bytes from 16, which read UTF-8, and
      // the pair's second element is 23, the index of the closing >.
      int ofs;
      try
        {
          if (!matchesAt(xmlStart, theXml, 0))
            {
              throw new IllegalArgumentException("no xml prologue");
            }
          ofs = indexOfSequence(xmlEnd, theXml, 0);
          if (ofs < 0)
            {
              throw new IllegalArgumentException("no valid xml prologue");
            }
          // encoding is searched from the start, so it must lie before the ?> found above; a later
          // occurrence in the document does not count.
          int encStartOfs = indexOfSequence(encodingStr, theXml, 0);
          if ((encStartOfs < 0) || (encStartOfs >= ofs))
            {
              throw new IllegalArgumentException("no encoding specified in xml prologue");
            }
          // The first quote of either kind after the keyword opens the value, and the same
          // character must close it, so both single and double quotes work.
          int encBeginQuotOfs = indexOfAnyByte(quotes, theXml, encStartOfs);
          if ((encBeginQuotOfs == -1) || (encBeginQuotOfs >= ofs))
            {
              throw new IllegalArgumentException("no encoding specified in xml prologue (open quot not found)");
            }
          byte[] quot = new byte[] { theXml[encBeginQuotOfs] };
          int encEndQuotOfs = indexOfSequence(quot,
                                              theXml,
                                              encBeginQuotOfs + 1);
          if ((encEndQuotOfs == -1) || (encEndQuotOfs >= ofs))
            {
              throw new IllegalArgumentException("no encoding specified in xml prologue (close quot not found)");
            }
          byte[] encodingArray = new byte[encEndQuotOfs - 1 - encBeginQuotOfs];
          System.arraycopy(theXml,
                           encBeginQuotOfs + 1,
                           encodingArray,
                           0,
                           encodingArray.length);
          String encoding = null;
          try
            {
              // The value bytes are decoded as UTF-8, with ASCII as the fallback; if both fail,
              // encoding stays null.
              encoding = new String(encodingArray, "UTF-8");
            }
          catch (UnsupportedEncodingException uex)
            {
              Logger
                    .getLogger()
                    .verbose(0,
                             "XmlToObjectParser.parseXmlPrologueEncoding",
                             "UnsupportedEncodingException beim Lesen des Encodings als UTF-8. "
                             + uex.getMessage());
              try
                {
                  encoding = new String(encodingArray, "ASCII");
                }
              catch (UnsupportedEncodingException uex2)
                {
                  Logger
                        .getLogger()
                        .verbose(0,
                                 "XmlToObjectParser.parseXmlPrologueEncoding",
                                 "UnsupportedEncodingException beim Lesen des Encodings als ASCII. "
                                 + uex2.getMessage());
                  encoding = null;
                }
            }
          if (encoding != null)
            {
              try
                {
                  // Decoding a sample with the named charset checks that the runtime knows it. An
                  // unknown name is logged, and the result becomes null, which getEncoding passes
                  // on.
                  new String("foobar".getBytes(), encoding);
                }
              catch (UnsupportedEncodingException e)
                {
                  Logger
                        .getLogger()
                        .verbose(0,
                                 "XmlToObjectParser.parseXmlPrologueEncoding",
                                 "Encoding '"
                                         + encoding
                                         + "' wird nicht unterstuetzt. ");
                  encoding = null;
                }
            }
          return new Pair2(encoding, ofs + 1);
        }
      catch (IllegalArgumentException iae)
        {
          // Every validation failure above throws IllegalArgumentException, so this one handler
          // falls back to UTF-8 with position 0.
          Logger
                .getLogger()
                .info(0,
                      "XmlToObjectParser.parseXmlPrologueEncoding",
                      "No encoding found, using UTF-8! " + iae.getMessage());
          return new Pair2("UTF-8", 0);
        }
    }

}
