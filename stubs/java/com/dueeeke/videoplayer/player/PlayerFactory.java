// Stand-in for DKVideoPlayer 3.x: makes the playback engine (there is none here; see VideoView).
package com.dueeeke.videoplayer.player;

public abstract class PlayerFactory<P> {
}
