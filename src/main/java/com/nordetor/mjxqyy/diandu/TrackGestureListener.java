/*
 * Handles gestures for one of two targets, chosen by kind. With kind 0 the target is a
 * trackFragment, and only single-tap-up acts: it maps the tap to a clickable area on the shown
 * page and acts on it according to the fragment's playMode. With any other kind the target is a
 * ZoomImageView: a double tap zooms it, and the other gestures fall through to
 * SimpleOnGestureListener. Dialogs opened from a tap get a TrackActionCallback holding this
 * listener, so they reach the fragment again through target.
 */
package com.nordetor.mjxqyy.diandu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.app.word.ZoomAnimationRunnable;
import com.nordetor.app.word.ZoomImageView;

public final class TrackGestureListener extends GestureDetector.SimpleOnGestureListener {
    public final int kind;
    /**
     * Cast to trackFragment or ZoomImageView according to kind; a target of the wrong type fails
     * with ClassCastException at the first gesture.
     */
    public final Object target;

    public TrackGestureListener(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    private final void pressDown(MotionEvent motionEvent) {
    }

    private final void pressUp(MotionEvent motionEvent) {
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener
    public final boolean onDoubleTap(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return false;
            default:
                ZoomImageView zoomImageView = (ZoomImageView) this.target;
                // While a zoom animation is running, the double tap is consumed without starting
                // another one.
                if (zoomImageView.animating) {
                    return true;
                }
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                float scale = zoomImageView.getScale();
                float f = zoomImageView.minScale;
                // Below minScale the image animates up to minScale, otherwise to maxScale, using
                // the tap coordinates. For example, a scale of 0.8 with minScale 1.0 goes to 1.0.
                if (scale < f) {
                    zoomImageView.postDelayed(new ZoomAnimationRunnable(zoomImageView, f, x, y), 16L);
                } else {
                    zoomImageView.postDelayed(new ZoomAnimationRunnable(zoomImageView, zoomImageView.maxScale, x, y), 16L);
                }
                // The flag is set as soon as the runnable is posted, so a double tap arriving
                // before the animation ends hits the check above.
                zoomImageView.animating = true;
                return true;
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        // For kind 0, every gesture except single-tap-up returns false; other kinds keep the
        // default behaviour.
        switch (this.kind) {
            case 0:
                return false;
            default:
                return super.onDoubleTapEvent(motionEvent);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onDown(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return super.onDown(motionEvent);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return super.onFling(motionEvent, motionEvent2, f, f2);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public void onLongPress(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return;
            default:
                super.onLongPress(motionEvent);
                return;
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return super.onScroll(motionEvent, motionEvent2, f, f2);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public void onShowPress(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return;
            default:
                super.onShowPress(motionEvent);
                return;
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                return false;
            default:
                return super.onSingleTapConfirmed(motionEvent);
        }
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnGestureListener
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        // i becomes 1 once an area is hit. i2 holds the hit index and stays -1 when the page has
        // no areas.
        int i = 0;
        switch (this.kind) {
            case 0:
                float x = motionEvent.getX();
                float y = motionEvent.getY();
                trackFragment trackfragment = (trackFragment) this.target;
                int i2 = -1;
                int currentItem = trackfragment.pager.getCurrentItem();
                // Areas come from the shared unit page list at the pager's current index, and the
                // page view is taken from the same index.
                Object[] objArr = MainApp.adManager.currentUnit.m_pagelist.get(currentItem).areas;
                ImageView imageView = (ImageView) trackfragment.pageViews.get(currentItem);
                Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();
                // Scales the tap from view pixels to bitmap pixels so it can be compared with the
                // area bounds. For example, x 300 in a 600-wide view showing a 1200-wide bitmap
                // gives 600.
                float width = (x * bitmap.getWidth()) / imageView.getWidth();
                float height = (y * bitmap.getHeight()) / imageView.getHeight();
                if (objArr != null) {
                    int length = objArr.length;
                    int i4 = 0;
                    while (true) {
                        if (i4 < length) {
                            Object[] objArr2 = (Object[]) objArr[i4];
                            // Slots 9 and 10 bound x and slots 11 and 12 bound y, in bitmap
                            // pixels. The one-pixel slack makes edges count: with bounds 100 and
                            // 200, both 100 and 200 hit. The first matching area wins.
                            if (width > ((Integer) objArr2[9]).intValue() - 1 && width < ((Integer) objArr2[10]).intValue() + 1 && height > ((Integer) objArr2[11]).intValue() - 1 && height < ((Integer) objArr2[12]).intValue() + 1) {
                                i = 1;
                                break;
                            }
                            i4++;
                        } else {
                            break;
                        }
                    }
                    i2 = i4;
                }
                // A tap outside every area does nothing and changes no mode.
                if (i != 0) {
                    int i5 = trackfragment.playMode;
                    // Mode 0 marks the single area as both ends of the range, highlights it and
                    // opens a dialog for it with callback kind 0.
                    if (i5 == 0) {
                        trackfragment.rangeStart = i2;
                        trackfragment.rangeEnd = i2;
                        trackfragment.drawHighlights(1);
                        new ClickTextDialog(trackfragment.activity, objArr, i2, i2, false, false, false, trackfragment.originalSound, trackfragment.showTextMode, trackfragment.speed, new TrackActionCallback(this, 0)).show();
                    } else if (i5 == 1) {
                        trackfragment.activity.stopAudio();
                        trackfragment.playMode = 2;
                        trackfragment.rangeStart = i2;
                        trackfragment.drawHighlights(2);
                    } else if (i5 == 2) {
                        trackfragment.activity.stopAudio();
                        trackfragment.playMode = 3;
                        trackfragment.rangeEnd = i2;
                        trackfragment.drawHighlights(3);
                        new ClickTextDialog(trackfragment.activity, objArr, trackfragment.rangeStart, trackfragment.rangeEnd, true, false, false, trackfragment.originalSound, trackfragment.showTextMode, trackfragment.speed, new TrackActionCallback(this, 1)).show();
                    } else if (i5 == 10) {
                        trackfragment.activity.stopAudio();
                        int intValue = ((Integer) ((Object[]) objArr[i2])[14]).intValue();
                        trackfragment.rangeStart = i2;
                        trackfragment.rangeEnd = i2;
                        trackfragment.drawHighlights(1);
                        new ClickTextDialog(trackfragment.activity, objArr, i2, i2, false, true, intValue > 0, trackfragment.originalSound, trackfragment.showTextMode, trackfragment.speed, new TrackActionCallback(this, 2)).show();
                    } else {
                        trackFragment.setPlayMode(trackfragment, 0);
                    }
                }
                return false;
            default:
                return super.onSingleTapUp(motionEvent);
        }
    }
}
