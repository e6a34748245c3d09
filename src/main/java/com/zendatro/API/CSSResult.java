/*
 * Immutable pair of a status and a response, with both types chosen by the caller.
 */
package com.zendatro.API;

/**
 * The answer of one cloud request: the status (200 for success, -1 when the cloud could not be
 * reached, else the cloud's own code) and the response.
 */
public class CSSResult<S, R> {
    private final S status;
    private final R resp;

    public CSSResult(S status, R resp) {
        this.status = status;
        this.resp = resp;
    }

    public S getStatus() {
        return status;
    }

    public R getResp() {
        return resp;
    }

    @Override
    public String toString() {
        // Byte responses print as their length, e.g. 200:512 bytes, rather than as the array's
        // identity.
        return status + ":" + (resp instanceof byte[] ? ((byte[]) resp).length + " bytes" : resp);
    }
}
