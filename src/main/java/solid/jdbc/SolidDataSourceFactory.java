/*
 * Rebuilds a SolidDataSource from a JNDI Reference made by SolidDataSource.getReference, using the
 * stored URL. It returns null for any other object, for a reference naming another class, or for
 * one without the "SolidDataSource" address.
 */
package solid.jdbc;

public final class SolidDataSourceFactory implements javax.naming.spi.ObjectFactory
{
  public Object getObjectInstance(Object obj, javax.naming.Name name,
    javax.naming.Context context, java.util.Hashtable environment)
    throws Exception
  {
    if (obj instanceof javax.naming.Reference)
    {
      javax.naming.Reference ref = (javax.naming.Reference)obj;

      // check class name before create object instace
      if (ref.getClassName().equals(SolidDataSource.class.getName()))
      {
        javax.naming.RefAddr rfs = ref.get("SolidDataSource");
        if (rfs != null)
        {
          // The address content is cast to String and becomes the URL; every other setting keeps
          // its default.
          return new SolidDataSource((String)rfs.getContent());
        }
      }
    }
    return null;
  }
}
