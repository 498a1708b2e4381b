/*
 * Turns one FFT capture into vertical lines on a Canvas, scaled to the rect it is given.
 */
package h2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * Draws one bar for every `divisions` FFT values, as tall as the magnitude of the value pair
 * (real, imaginary) it starts at: hanging from the top edge when top, else standing on the bottom.
 */
public class BarRenderer
{
    public int divisions;
    public Paint paint;
    public boolean top;

    public BarRenderer(int divisions, Paint paint, boolean top)
    {
        this.divisions = divisions;
        this.paint = paint;
        this.top = top;
    }

    public void render(Canvas canvas, byte[] fft, Rect rect)
    {
        // A 512-byte capture with divisions of 2 gives 256 bars, and bar i reads fft[2i] and
        // fft[2i+1].
        int bars = fft.length / divisions;
        // The second guard keeps the imaginary index inside the array when divisions is 1.
        for (int i = 0; i < bars && i * divisions + 1 < fft.length; i++)
        {
            float magnitude = (float) Math.hypot(fft[i * divisions], fft[i * divisions + 1]);
            // Bytes range from -128 to 127, so magnitudes up to about 181 clamp to full height;
            // the pair (100, 0) in a 100-pixel rect gives 78.125.
            float height = Math.min(1f, magnitude / 128f) * rect.height();
            // Bars are centred in equal slots: with 256 bars in a 256-wide rect, bar 1 sits at x =
            // 1.5.
            float x = rect.left + rect.width() * (i + 0.5f) / bars;
            if (top)
            {
                canvas.drawLine(x, rect.top, x, rect.top + height, paint);
            }
            else
            {
                canvas.drawLine(x, rect.bottom, x, rect.bottom - height, paint);
            }
        }
    }
}
