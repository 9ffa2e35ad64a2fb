package app.http;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of the bytes read by a HashingInputStream; getDigestString() gives it as lower-case
 * hex (32 characters).
 */
class HashDigest
{
  private final MessageDigest md5;

  HashDigest()
  {
    try
    {
      md5 = MessageDigest.getInstance("MD5");
    }
    catch (NoSuchAlgorithmException e)
    {
      throw new IllegalStateException(e);
    }
  }

  public void update(byte[] bytes)
  {
    md5.update(bytes);
  }

  public String getDigest()
  {
    return getDigestString();
  }

  /** The digest of everything so far; the digest is not reset. */
  public String getDigestString()
  {
    byte[] digest;
    try
    {
      digest = ((MessageDigest) md5.clone()).digest();
    }
    catch (CloneNotSupportedException e)
    {
      throw new IllegalStateException(e);
    }
    StringBuilder sb = new StringBuilder(digest.length * 2);
    for (byte b : digest)
    {
      sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
    }
    return sb.toString();
  }
}
