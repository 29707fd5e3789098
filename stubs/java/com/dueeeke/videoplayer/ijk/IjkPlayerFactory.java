// Stand-in for DKVideoPlayer 3.x (ijk): the ijkplayer engine factory; a marker, as there is no engine here.
package com.dueeeke.videoplayer.ijk;

import com.dueeeke.videoplayer.player.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory<Object> {
    public static IjkPlayerFactory create() {
        return new IjkPlayerFactory();
    }
}
