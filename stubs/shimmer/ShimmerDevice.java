// Stands for the sensor library's ShimmerDevice (the Shimmer sensor's Bluetooth link); keeps its listeners, does no I/O.
package shimmer;

import android.os.Messenger;

import java.util.ArrayList;

public abstract class ShimmerDevice extends BioFeedbackDevice {

    protected final ArrayList<Messenger> serverListeners;

    public ShimmerDevice(ArrayList<Messenger> serverListeners) {
        this.serverListeners = serverListeners;
    }
}
