// Stand-in for the Aliyun player SDK's InfoCode (com.aliyun.player.bean): the kinds of player
// information. Only the one the app reads is here.
package com.aliyun.player.bean;

public enum InfoCode {
    /** extraValue is the playback position in ms. */
    CurrentPosition
}
