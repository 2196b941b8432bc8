/*
 * Reacts to the decoder's first output according to the ordinal of the controller's state.
 * Ordinals 3 and 4 both set the state to 6 and clear the player's audio waiting flag, and ordinal
 * 3 also hands a StartPlaybackTask to the player. Any other ordinal changes nothing, and the
 * argument is unused.
 */
package audio.decoder;

import common.Callback;
import core.ResponseType;
import player.MoviePlayer;
import player.StartPlaybackTask;

public final class ReadyCallback implements Callback {
    public final RendererController controller;

    public ReadyCallback(RendererController rendererController) {
        this.controller = rendererController;
    }

    @Override // common.Callback
    public final void accept(Object obj) {
        int ordinal = ResponseType.ordinal(this.controller.state);
        if (ordinal != 3) {
            if (ordinal != 4) {
                return;
            }
            this.controller.state = 6;
            ((MoviePlayer) this.controller.listener).audioState.waiting = false;
            return;
        }
        this.controller.state = 6;
        MoviePlayer moviePlayer = (MoviePlayer) this.controller.listener;
        moviePlayer.audioState.waiting = false;
        moviePlayer.execute(new StartPlaybackTask(moviePlayer));
    }
}
