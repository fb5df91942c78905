// Stand-in for a phone's accelerometer: MicroEmulator opens "sensor:..." URLs through this class. Its
// listener gets the axes x, y, z (m/s2) read from the system property sensor.tilt ("x,y,z") every 100 ms.
package org.microemu.cldc.sensor;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.DataListener;
import javax.microedition.sensor.SensorConnection;
import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, SensorConnection, Runnable {
   private DataListener listener;

   public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
      return this;
   }

   public void setDataListener(DataListener listener, int bufferSize) {
      this.listener = listener;
      Thread thread = new Thread(this);
      thread.setDaemon(true);
      thread.start();
   }

   public void run() {
      while(listener != null) {
         String[] axes = System.getProperty("sensor.tilt", "0,0,9.81").split(",");
         Data[] data = new Data[axes.length];
         for(int i = 0; i < axes.length; ++i) {
            final double value = Double.parseDouble(axes[i].trim());
            data[i] = new Data() {
               public double[] getDoubleValues() {
                  return new double[]{value};
               }
            };
         }

         listener.dataReceived(this, data, false);
         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            return;
         }
      }
   }

   public void close() {
      listener = null;
   }
}
