/*
 * A process-wide singleton map from token to waiting command. Commands add themselves in
 * waitResult and remove themselves in finish. notifyWatched forwards a push to the matching
 * command and does nothing for a null or unknown token. The concurrent map lets the push thread
 * and the command threads use it at the same time.
 */
package utils.cmd;

import java.util.concurrent.ConcurrentHashMap;

import utils.objects.LocBean;

/**
 * The commands sent over the network that wait for their result, by command token. A push
 * controller hands each result (a location, or a recording's file and location) to the command.
 */
public class CmdWatcherFirst {
    private static final CmdWatcherFirst instance = new CmdWatcherFirst();
    private final ConcurrentHashMap<String, CmdWatchedFirst> watched = new ConcurrentHashMap<>();

    public static CmdWatcherFirst Instance() {
        return instance;
    }

    public void addWatched(String tk, CmdWatchedFirst cmd) {
        // A second command under the same token replaces the first.
        watched.put(tk, cmd);
    }

    public void removeWatched(String tk) {
        watched.remove(tk);
    }

    public CmdWatchedFirst getItem(String tk) {
        return tk == null ? null : watched.get(tk);
    }

    public void notifyWatched(String tk, LocBean loc, String filePath, boolean ok) {
        CmdWatchedFirst cmd = getItem(tk);
        if (cmd != null) {
            cmd.onWatched(loc, filePath, ok);
        }
    }
}
