/*
 * Draws live audio spectra. link attaches a Visualizer to a MediaPlayer's audio session. Each FFT
 * capture is stored and triggers a redraw, and onDraw hands the latest capture to every added
 * BarRenderer over the full view bounds. reset blanks the view until the next capture arrives.
 */
package h2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * Shows the player's audio: a Visualizer on the player's session hands each FFT capture to the
 * renderers, which draw it. The player's own listeners are left alone.
 */
public class VisualizerView extends View
{
    public Visualizer visualizer;
    public byte[] fftBytes;
    public ArrayList<BarRenderer> renderers = new ArrayList<BarRenderer>();
    public Rect rect = new Rect();

    public VisualizerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void link(MediaPlayer player, int scalingMode)
    {
        visualizer = new Visualizer(player.getAudioSessionId());
        visualizer.setScalingMode(scalingMode);
        // 512 lies in the capture size range of every device.
        visualizer.setCaptureSize(512);
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener()
        {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate)
            {
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate)
            {
                // Keeps the array reference as delivered; invalidate schedules onDraw to render
                // it.
                fftBytes = fft;
                invalidate();
            }
        }, Visualizer.getMaxCaptureRate() / 2, false, true);
        // Capturing begins only once enabled, after the listener is in place.
        visualizer.setEnabled(true);
    }

    public void addRenderer(BarRenderer renderer)
    {
        renderers.add(renderer);
    }

    /** Clears what was captured; the renderers stay. */
    public void reset()
    {
        fftBytes = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Before the first capture, or after reset, nothing is drawn, so renderers never receive
        // null.
        if (fftBytes == null)
        {
            return;
        }
        // The rect is reused every frame and spans the whole view, so renderers scale to the
        // current size.
        rect.set(0, 0, getWidth(), getHeight());
        for (BarRenderer renderer : renderers)
        {
            renderer.render(canvas, fftBytes, rect);
        }
    }
}
