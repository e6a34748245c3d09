/*
 * A singleton token map like CmdWatcherFirst, but notifyWatched carries no data. It only calls
 * onAnswered, which makes the command cancel its poll timer, and it ignores unknown or null
 * tokens.
 */
package utils.cmd;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The running commands by token, told when the watch has answered: they stop polling and wait for
 * the pushed result.
 */
public class CmdWatcherSecond {
    private static final CmdWatcherSecond instance = new CmdWatcherSecond();
    private final ConcurrentHashMap<String, CmdWatchedFirst> watched = new ConcurrentHashMap<>();

    public static CmdWatcherSecond Instance() {
        return instance;
    }

    public void addWatched(String tk, CmdWatchedFirst cmd) {
        watched.put(tk, cmd);
    }

    public void removeWatched(String tk) {
        watched.remove(tk);
    }

    public void notifyWatched(String tk) {
        CmdWatchedFirst cmd = tk == null ? null : watched.get(tk);
        if (cmd != null) {
            cmd.onAnswered();
        }
    }
}
