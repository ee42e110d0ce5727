/*
 * Runs one of several deferred tasks chosen by the kind code, casting the target to the type that
 * task needs. Kind 0 records the board's size on a cross game. Kind 1 reports and prunes task
 * logs. Kind 2 runs one frame of an auto-scroll ramp and reschedules itself. Any other kind sets a
 * StateBehavior's state to 0. A kind that does not match its target throws ClassCastException,
 * except kind 1, which logs the exception.
 */
package listeners;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import app.log.ErrorLogger;
import adapters.TaskDispatcher;
import behavior.StateBehavior;
import graphics.compat.ScallopEdgeTreatment;

import com.nordetor.mjxqyy.games.gameCross;

public final class DispatchRunnable implements Runnable {

    public final Object target;
    public final int kind;

    public DispatchRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0:
                gameCross game = (gameCross) target;
                game.boardHeight = game.board.getHeight();
                game.boardWidth = game.board.getWidth();
                break;

            case 1:
                try {
                    Object t1 = target;
                    TaskDispatcher.reportAndPruneLogs((TaskDispatcher)t1);
                    break;
                }catch (Exception e){
                    ErrorLogger.logError(e);
                    break;
                }
            case 2:
                ScallopEdgeTreatment edge = (ScallopEdgeTreatment) target;
                if (edge.running) {
                    if (edge.restart) {
                        edge.restart = false;
                        // On restart, the start time and the last-frame time both become now, and
                        // stopTime -1 keeps the stop check below from firing until a positive stop
                        // time is set.
                        long start = edge.state.startTime = AnimationUtils.currentAnimationTimeMillis();
                        edge.state.stopTime = -1L;
                        edge.state.deltaTime = start;
                        edge.state.stopValue = 0.5f;
                    }
                    // Stop once the ramp-down has finished or the target is no longer valid
                    if (edge.state.stopTime > 0L && AnimationUtils.currentAnimationTimeMillis()
                            > edge.state.stopTime + edge.state.rampDownDuration
                            || !edge.validTarget()) {
                        edge.running = false;
                    } else {
                        View view = edge.targetView;
                        // A one-time ACTION_CANCEL at (0, 0) goes to the target view, and the
                        // event is recycled afterwards.
                        if (edge.cancelPending) {
                            edge.cancelPending = false;
                            long now = SystemClock.uptimeMillis();
                            MotionEvent cancel = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            view.onTouchEvent(cancel);
                            cancel.recycle();
                        }
                        // deltaTime holds the previous frame's time, so zero means no restart
                        // branch has set it.
                        if (edge.state.deltaTime == 0L) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long currentTime = AnimationUtils.currentAnimationTimeMillis();
                        float value = edge.state.getValueAt(currentTime);
                        long elapsed = currentTime - edge.state.deltaTime;
                        edge.state.deltaTime = currentTime;
                        // The scroll amount is elapsed ms × 4v(1−v) × velocity, where v is the
                        // ramp value; the middle factor peaks at 1 when v is 0.5. For example, 16
                        // ms at v 0.5 with velocity 2 gives a delta of 32.
                        int delta = (int) (elapsed * (value * 4.0f + -4.0f * value * value) * edge.state.velocity);
                        edge.host.scrollListBy(delta);
                        // Reposts itself for the next animation frame, and the loop ends once
                        // running is cleared.
                        view.postOnAnimation(this);
                    }
                }
                break;

            default:
                ((StateBehavior) target).setState(0);
                break;
        }
    }
}
