/*
 * A ShimmerDevice subclass that hands its listener messengers to the parent constructor and
 * reports the constant BH_ADDRESS as its address, along with a fixed ModelInfo built from two
 * constant strings.
 */
package shimmer;

import android.os.Messenger;

import java.util.ArrayList;

public class ShimmerBH extends ShimmerDevice {
    private static final String BH_ADDRESS = "00:00:00:00:00:00";
    private static final String TAG = "ShimmerConnect";

    public ShimmerBH(ArrayList<Messenger> serverListeners) {
        super(serverListeners);
    }
    @Override

    public String getDeviceAddress() {
        return BH_ADDRESS;
    }

    @Override
    public BioFeedbackDevice.ModelInfo getModelInfo() {
        return new BioFeedbackDevice.ModelInfo("Shimmer Generic", "Shimmer");
    }
}
