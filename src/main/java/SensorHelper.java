import javax.microedition.io.Connector;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;

// Listens to the accelerometer (JSR-256) and keeps the last tilt for the engine.
final class SensorHelper implements DataListener {
   // sideways tilt, m/s2
   static int tilt;

   static void start() {
      try {
         SensorConnection connection = (SensorConnection)Connector.open("sensor:acceleration");
         connection.setDataListener(new SensorHelper(), 1);
      } catch (Exception e) {
         ;
      }
   }

   public final void dataReceived(SensorConnection connection, Data[] data, boolean lost) {
      double[] values = data[0].getDoubleValues();
      if(values.length > 0) {
         tilt = (int)values[values.length - 1];
      }
   }
}
