// Stands for the sensor library's BioFeedbackDevice: the base of a Bluetooth body sensor, naming its address and model.
package shimmer;

public abstract class BioFeedbackDevice {

    public static class ModelInfo {
        public final String name, manufacturer;

        public ModelInfo(String name, String manufacturer) {
            this.name = name;
            this.manufacturer = manufacturer;
        }
    }

    public abstract String getDeviceAddress();

    public abstract ModelInfo getModelInfo();
}
