package app.menu.model;

/**
 * Ids read from a scanned store link: the device and the signed token that opens its door.
 */
public class QrPayload {
    public final String deviceId;
    public final String token;

    public QrPayload(String deviceId, String token) {
        this.deviceId = deviceId;
        this.token = token;
    }
}
