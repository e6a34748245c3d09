/*
 * CssHttpUtils sets these as the socket opens, signs in and closes.
 */
package com.zendatro.LongConn;

/** The state of the long connection's socket. */
public enum SOCKETSTATE {
    socket_alive, socket_connecting, socket_closed
}
