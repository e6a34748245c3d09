/*
 * Callbacks through which the watch-adding flow reports each stage. The qrCode, pid and akey given
 * to onIotResult come back with onUploadWatchNumSuc.
 */
package utils.interfaces;

/**
 * Steps of adding a watch: the IoT check (0 SIM number needed, 1 or 3 bind, 2 invalid), the SIM
 * number upload, and the bind results.
 */
public interface OnAddNewDeviceResultListener {
    void onIotResult(int result, String scode, String qrCode, String pid, String akey);

    void onUploadWatchNumSuc(String qrCode, String pid, String akey);

    void onBindSuccess(String devId);

    void onBinding(String devId);

    void onHasBeenBind(String code);
}
