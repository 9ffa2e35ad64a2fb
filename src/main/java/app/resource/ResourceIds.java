/*
 * Holds one fixed integer resource identifier, assigned once when the class loads.
 */
package app.resource;

public final class ResourceIds
{
  public static final int resourceId;
  
  static
  {
    resourceId = 2131361840;
  }
}
