// Stand-in for the Aliyun player expand module's ControlView
// (com.aliyun.player.alivcplayerexpand.view.control). The app only imports it; nothing is called.
package com.aliyun.player.alivcplayerexpand.view.control;

public class ControlView {
}
