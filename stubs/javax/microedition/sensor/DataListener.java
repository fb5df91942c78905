// Stand-in for JSR-256 (javax.microedition.sensor), which no registry serves: only what SensorHelper calls.
package javax.microedition.sensor;

public interface DataListener {
   void dataReceived(SensorConnection connection, Data[] data, boolean isDataLost);
}
