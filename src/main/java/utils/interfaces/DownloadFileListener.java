/*
 * Two callbacks, one taking the saved path and one taking a failure reason.
 */
package utils.interfaces;

/**
 * Result of one file download: the saved file's path, or why it failed.
 */
public interface DownloadFileListener {
    void isSucuss(String path);

    void isfail(String reason);
}
