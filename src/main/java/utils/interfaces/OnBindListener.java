/*
 * Two ways to start a bind: by scanning a QR code, or by a typed device ID and akey.
 */
package utils.interfaces;

/**
 * Implemented by the add-device screen; its fragments start a bind by QR code or by ID and akey.
 */
public interface OnBindListener {
    void onBindByQrCode();

    void onBindByID(String devId, String akey);
}
