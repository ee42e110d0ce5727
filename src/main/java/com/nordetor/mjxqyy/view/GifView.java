/*
 * setMovieResource decodes the raw resource with android.graphics.Movie and keeps the result only
 * if it has a positive duration; otherwise it falls back to setImageResource and the view acts as
 * a plain ImageView. While a movie is held, onMeasure sizes the view to the movie's frame. onDraw
 * then picks the frame from elapsed uptime, scales it to fit, centres it and invalidates again, so
 * drawing repeats continuously.
 */
package com.nordetor.mjxqyy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Plays an animated GIF resource in a loop (setMovieResource); a resource that is no GIF is shown
 * as a still image.
 */
public class GifView extends ImageView {
    public Movie movie;
    /**
     * Uptime in ms of the first frame drawn after a resource was set; 0 means playback has not
     * started yet.
     */
    public long movieStart;

    public GifView(Context context) {
        super(context);
    }

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setMovieResource(int resId) {
        movie = null;
        try (InputStream in = getResources().openRawResource(resId)) {
            Movie decoded = Movie.decodeStream(in);
            // A duration of 0 would make the modulo in onDraw throw, so such a result goes the
            // still-image way.
            if (decoded != null && decoded.duration() > 0) {
                movie = decoded;
            }
        } catch (IOException | RuntimeException e) {
            movie = null;
        }
        if (movie == null) {
            setImageResource(resId);
        } else {
            // Any earlier drawable is dropped, and the layer is set to software because Movie
            // drawing is not supported on hardware-accelerated canvases.
            setImageDrawable(null);
            setLayerType(LAYER_TYPE_SOFTWARE, null);
            // Resetting to 0 makes the next onDraw start the movie from its first frame.
            movieStart = 0;
            requestLayout();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (movie == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // resolveSize keeps the movie size unless the spec limits it: EXACTLY gives the spec size,
        // and AT_MOST caps it.
        setMeasuredDimension(resolveSize(movie.width(), widthMeasureSpec), resolveSize(movie.height(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (movie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (movieStart == 0) {
            movieStart = now;
        }
        // Elapsed time modulo the duration loops the movie: with a 1200 ms movie, 2500 ms after
        // start shows the frame at 100 ms.
        movie.setTime((int) ((now - movieStart) % movie.duration()));
        // The smaller ratio fits the whole frame while keeping its aspect; a 100x50 movie in a
        // 200x200 view scales by 2 and is moved down 50 to centre it.
        float scale = Math.min(getWidth() / (float) movie.width(), getHeight() / (float) movie.height());
        canvas.save();
        canvas.translate((getWidth() - movie.width() * scale) / 2f, (getHeight() - movie.height() * scale) / 2f);
        canvas.scale(scale, scale);
        movie.draw(canvas, 0, 0);
        canvas.restore();
        // Invalidating from onDraw schedules the next frame.
        invalidate();
    }
}
