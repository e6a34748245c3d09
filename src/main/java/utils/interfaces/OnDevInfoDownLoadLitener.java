/*
 * A single callback that carries a string tag with the completion.
 */
package utils.interfaces;

/**
 * Told when the current device's information has been read or downloaded.
 */
public interface OnDevInfoDownLoadLitener {
    void downLoadDevInfoDone(String tag);
}
