// Stand-in for JSR-256 (javax.microedition.sensor), which no registry serves: one channel's values.
package javax.microedition.sensor;

public interface Data {
   double[] getDoubleValues();
}
