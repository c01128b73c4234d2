package sa.evlevio.thobiapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A video view that can forbid seeking forward (so instruction videos must be watched through)
 * and reports play and pause to a listener.
 */
public class CustomVideoView extends VideoView {

    /** Told when playback starts or resumes, and when it pauses. */
    public interface PlayPauseListener {
        void onPlay();
        void onPause();
    }

    private PlayPauseListener playPauseListener;
    private boolean mCanSeekForward = true;

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmCanSeekForward(boolean canSeekForward) {
        mCanSeekForward = canSeekForward;
    }

    public void setPlayPauseListener(PlayPauseListener playPauseListener) {
        this.playPauseListener = playPauseListener;
    }

    @Override
    public boolean canSeekForward() {
        return mCanSeekForward;
    }

    /**
     * When forward seeking is off, a seek past the current position is ignored. A seek made before
     * the video is prepared (getDuration() is -1 then) always passes, because that is the position
     * restore after a configuration change.
     */
    @Override
    public void seekTo(int msec) {
        if (!mCanSeekForward && getDuration() > 0 && msec > getCurrentPosition())
            return;
        super.seekTo(msec);
    }

    @Override
    public void start() {
        super.start();
        if (playPauseListener != null)
            playPauseListener.onPlay();
    }

    @Override
    public void pause() {
        super.pause();
        if (playPauseListener != null)
            playPauseListener.onPause();
    }
}
