// Stand-in for the Aliyun player SDK's IPlayer (com.aliyun.player), which the registries don't
// serve. Only the info listener the app implements is here.
package com.aliyun.player;

import com.aliyun.player.bean.InfoBean;

public interface IPlayer {

    /** Receives player information such as the current position. */
    interface OnInfoListener {
        void onInfo(InfoBean infoBean);
    }
}
