package oracle.dbtools.raptor.metrics.observable;

/** Static factory for metrics observables.
 */
public class DXObservables {

   /** Creates a real (double) scalar item reference.
    */
   public static DXReal newDouble() {
      // Each factory returns a new, unregistered reference. A caller must call registerListener
      // before any value or connection state arrives.
      return new RealItemProperty();
   } // newDouble


   /** Creates a 64-bit (long) scalar item reference.
    */
   public static DXInteger newLong() {
      // Stores the delivered Number in a long property, so the long value of any fractional value
      // is what is held.
      return new IntegerItemProperty();
   } // newLong


   /** Creates a real (double) differential item reference.
    */
   public static DXReal newDerivative() {
      // A smoothing of 1 gives the rate between consecutive samples.
      return new DerivativeProperty(1);
   } // newDerivative


   /** Creates a real (double) differential item reference.
    * @param smoothBy the number of samples the derivative is taken over
    */
   public static DXReal newDerivative(int smoothBy) {
      return new DerivativeProperty(smoothBy);
   } // newDerivative


   /** Creates a string reference.
    */
   public static DXString newString() {
      return new StringItemProperty();
   } // newString


   /** Creates a boolean reference.
    */
   public static DXBoolean newBoolean() {
      return new BooleanItemProperty();
   } // newBoolean


   /** Creates a date time reference.
    */
   public static DXDateTime newDateTime() {
      return new DateTimeItemProperty();
   } // newDateTime


   /** Creates a map datum reference.
    */
   public static DXMap newMap() {
      return new MapItemProperty();
   } // newMap


   /** Creates a list datum reference.
    */
   public static DXList newList() {
      return new ListItemProperty();
   } // newList


   /** Creates a derived map datum reference.
    */
   public static DXMap newDerivedMap(String uriString) {
      // The URI string is handed to the table adapter; the no-argument factory passes null
      // instead.
      return new MapItemProperty(uriString);
   } // newDerivedMap


   /** Creates a derived list datum reference.
    */
   public static DXList newDerivedList(String uriString) {
      return new ListItemProperty(uriString);
   } // newDerivedList


   private DXObservables() {
      // not instantiable
   } // DXObservables


} // DXObservables
