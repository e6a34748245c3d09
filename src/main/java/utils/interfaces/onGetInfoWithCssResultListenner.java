/*
 * Callbacks for account data transfers. upResult gives only a success flag, while downResult also
 * passes a Context and a UserInfo alongside the bytes.
 */
package utils.interfaces;

import android.content.Context;

import utils.objects.UserInfo;

/**
 * The result of AccountInfoTask: upResult after an upload, downResult with the account
 * document's bytes (null when it could not be had) after a download.
 */
public interface onGetInfoWithCssResultListenner {
    void upResult(boolean result);

    void downResult(Context context, byte[] result, UserInfo userInfo);
}
