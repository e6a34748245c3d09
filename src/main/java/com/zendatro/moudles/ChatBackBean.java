package com.zendatro.moudles;

/** One entry of the cloud's answer to a chat send. */
public class ChatBackBean {
}
