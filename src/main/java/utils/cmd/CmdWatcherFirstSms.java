/*
 * A separate singleton with the same map, so SMS commands are kept apart from network ones.
 */
package utils.cmd;

/**
 * The commands sent to the watch by SMS that wait for their result, by command token.
 */
public class CmdWatcherFirstSms extends CmdWatcherFirst {
    private static final CmdWatcherFirstSms instance = new CmdWatcherFirstSms();

    public static CmdWatcherFirstSms Instance() {
        return instance;
    }
}
