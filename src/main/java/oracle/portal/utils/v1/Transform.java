package oracle.portal.utils.v1;

/**
 * Interface to a a class that can transform an array of objects from one form to
 * another.
 */
public interface Transform {
  
  /**
   * Given one type of object with the possibility of more than one of that
   * object, transforms it into another type of object, possibly returning
   * more than one of that.
   *
   * @param in an object that is a candidate for transformation
   * @return Depending on context, null, a single object, or an array of objects
   */
  public Object transform( Object in );
}
