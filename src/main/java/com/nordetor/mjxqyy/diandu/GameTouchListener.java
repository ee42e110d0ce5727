/*
 * Routes each touch event, by the kind fixed at construction, to one of several screens held in
 * target: a drag-and-drop letter board, text and picture answer options, two playback gates, a
 * full-screen video gesture surface and two card-matching games. Branches read and write their
 * target's fields directly, so that object and this listener share the game state. The board and
 * both card games start a countdown timer on the first press and hand this listener to it. In
 * session mode, where ApiCodes.gameMode is -100, the board and the default card game also update
 * the static ApiCodes counters.
 */
package com.nordetor.mjxqyy.diandu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import appstate.ApiCodes;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.countdown.PageCountDownTimer;
import com.nordetor.mjxqyy.countdown.TaskCountDownTimer;
import com.nordetor.mjxqyy.application.MainApp;
import com.nordetor.mjxqyy.exercise.exerType1;
import com.nordetor.mjxqyy.exercise.exerType2;
import com.nordetor.mjxqyy.exercise.exerType4;
import com.nordetor.mjxqyy.games.gameCross;
import com.nordetor.mjxqyy.games.gameLink;
import com.nordetor.mjxqyy.home.HomeImageCallback;
import com.nordetor.mjxqyy.dorralin.hbGameLink;
import com.nordetor.mjxqyy.rhyme.rhymeMain;
import com.nordetor.mjxqyy.utilitis.CommonUtils;
import com.nordetor.player.video.CustomVideoView;
import com.nordetor.player.video.FilmPlayOnActivity;
import com.nordetor.player.video.videoMain;
import com.nordetor.app.word.WordExercise1;
import com.nordetor.app.word.WordExercise2;
import VeldaLix.MultiTypeHolder;
import display.BrightnessHelper;
import app.ads2.BookData;
import app.ads2.ReadingState;
import listeners.DialogModel;
import listeners.ListRow;

import java.io.File;
import java.util.ArrayList;

/**
 * kind picks the branch in onTouch, and target is cast to the type that branch expects. A kind
 * paired with the wrong target type throws ClassCastException at the first event.
 */
public final class GameTouchListener implements android.view.View.OnTouchListener {
    /**
     * Values 0 to 11 select a fixed branch. Any other value falls through to the default
     * card-matching branch.
     */
    public final int kind;
    /**
     * Never null-checked. Each branch casts it and uses it straight away.
     */
    public final Object target;

    public GameTouchListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs the drag-and-drop board. A press picks up a tile from the tile list, or lifts a placed
     * tile back out of a cell. A move drags the floating copy, a release drops it onto an open
     * cell or sends it back, and a cancel sends it back. game.draggedView links these phases and
     * is null whenever nothing is being dragged. Hit tests compare raw screen coordinates with
     * getLocationOnScreen using strict inequalities, so a touch exactly on an edge misses.
     */
    private final boolean onCrossTouch(View view, MotionEvent event) {
        gameCross game = (gameCross) this.target;
        // getActionMasked strips the pointer index, so cases 0, 1, 2 and 3 are ACTION_DOWN,
        // ACTION_UP, ACTION_MOVE and ACTION_CANCEL.
        switch (event.getActionMasked()) {
            case 0: {
                float eventX = event.getRawX();
                float eventY = event.getRawY();
                int[] location = new int[2];
                TextView match = null;
                // First search is the source tiles. The loop leaves match set to the first tile
                // whose on-screen rectangle holds the touch, or to null when none does.
                ArrayList selectedCells = game.tiles;
                int size = selectedCells.size();
                int index = 0;
                while (true) {
                    if (index < size) {
                        match = (TextView) selectedCells.get(index);
                        match.getLocationOnScreen(location);
                        float x2 = location[0];
                        float y = location[1];
                        float right = x2 + match.getWidth();
                        float bottom = y + match.getHeight();
                        if (eventX > x2 && eventX < right && eventY > y && eventY < bottom) {
                            break;
                        }
                        index++;
                    } else {
                        match = null;
                        break;
                    }
                }
                // A tile hit takes priority. Filled cells are searched only when no tile holds the
                // touch.
                if (match != null) {
                    // A tile already taken, which is INVISIBLE, or a tile without a DialogModel
                    // tag is ignored, but the press is still consumed.
                    if (match.getVisibility() != View.INVISIBLE && (match.getTag() instanceof DialogModel)) {
                        // The timer starts lazily on the first pick-up and only once per game. In
                        // session mode its length is param3 (seconds) * 1000 * (param4 /
                        // 100)^levelIndex ms. For example, param3 60, param4 50 and level 1
                        // give 60000 * 0.5 = 30000 ms, passed as both time arguments.
                        if (game.countDownTimer == null) {
                            if (ApiCodes.gameMode == -100) {
                                ReadingState readingState = MainApp.adManager;
                                double baseMillis = readingState.param3 * 1000;
                                int millis = (int) (Math.pow(readingState.param4 / 100.0d, ApiCodes.levelIndex) * baseMillis);
                                game.countDownTimer = new PageCountDownTimer(this, millis, millis, 9);
                            } else {
                                game.countDownTimer = new TaskCountDownTimer(this, 23);
                            }
                            game.countDownTimer.start();
                        }
                        // selectedView is the floating copy that actually moves. It needs its own
                        // DialogModel tag, because release and cancel read
                        // draggedView.getTag().view to show its source again.
                        TextView selectedView = ((DialogModel) match.getTag()).view;
                        match.setVisibility(View.INVISIBLE);
                        android.view.ViewGroup parent = (android.view.ViewGroup) match.getParent();
                        android.view.ViewGroup root = (android.view.ViewGroup) parent.getParent();
                        // Place the floating tile over the touched slot in board coordinates
                        float boardX = game.boardRoot.getX();
                        // The copy's X is the tile's X plus the X of its parent, its grandparent
                        // and boardRoot. With 10, 20, 30 and 40 the copy lands at 100. Y is summed
                        // the same way.
                        float rootX = root.getX() + boardX;
                        float parentX = parent.getX() + rootX;
                        selectedView.setX(match.getX() + parentX);
                        float boardY = game.boardRoot.getY();
                        float rootY = root.getY() + boardY;
                        float parentY = parent.getY() + rootY;
                        selectedView.setY(match.getY() + parentY);
                        selectedView.setVisibility(View.VISIBLE);
                        // Storing the raw press point lets each MOVE apply only the change since
                        // the previous event.
                        game.draggedView = selectedView;
                        game.lastRawX = event.getRawX();
                        game.lastRawY = event.getRawY();
                    }
                } else {
                    // No tile was hit, so look for a filled cell to pick back up. A cell counts
                    // only when its tag's maxLines is above 0. This method writes 1 after a lift,
                    // 2 on a drop, 3 for a right letter and 4 for a wrong one.
                    selectedCells = game.cells;
                    size = selectedCells.size();
                    index = 0;
                    while (true) {
                        if (index < size) {
                            match = (TextView) selectedCells.get(index);
                            if (match.getTag() instanceof DialogModel) {
                                DialogModel m = (DialogModel) match.getTag();
                                if (m != null && m.maxLines > 0) {
                                    match.getLocationOnScreen(location);
                                    float x2 = location[0];
                                    float y = location[1];
                                    float right = x2 + match.getWidth();
                                    float bottom = y + match.getHeight();
                                    if (eventX > x2 && eventX < right && eventY > y && eventY < bottom) {
                                        break;
                                    }
                                }
                                index++;
                            } else {
                                index++;
                            }
                        } else {
                            match = null;
                            break;
                        }
                    }
                    // 4 is View.INVISIBLE. A hidden cell is ignored, and so is a cell whose tag
                    // holds no placed tile.
                    if (match != null && match.getVisibility() != 4) {
                        DialogModel mCell = (DialogModel) match.getTag();
                        if (mCell != null && mCell.view != null) {
                            // placedTile is the copy that was dropped here. Its own tag's view is
                            // the source tile it came from, and that source must be present or
                            // nothing is lifted.
                            TextView placedTile = mCell.view;
                            DialogModel placedTag = (DialogModel) placedTile.getTag();
                            if (placedTag != null) {
                                View sourceTile = placedTag.view;
                                if (sourceTile != null) {
                                    // Lift the placed tile out of the cell so it can be dragged again
                                    mCell.maxLines = 1;
                                    // Clearing view and text empties the cell. A later drop here
                                    // then finds no earlier tile to replace.
                                    mCell.view = null;
                                    match.setText("");
                                    match.setBackgroundResource(R.drawable.shape_gameitem_select);
                                    android.view.ViewGroup parent = (android.view.ViewGroup) match.getParent();
                                    android.view.ViewGroup root = (android.view.ViewGroup) parent.getParent();
                                    // Same offset sum as a tile pick-up, but based on cellBoard
                                    // instead of boardRoot.
                                    float boardX = game.cellBoard.getX();
                                    float rootX = root.getX() + boardX;
                                    float parentX = parent.getX() + rootX;
                                    placedTile.setX(match.getX() + parentX);
                                    float boardY = game.cellBoard.getY();
                                    float rootY = root.getY() + boardY;
                                    float parentY = parent.getY() + rootY;
                                    placedTile.setY(match.getY() + parentY);
                                    placedTile.setVisibility(View.VISIBLE);
                                    // The source tile stays hidden while its copy is lifted. A
                                    // cancel or a missed release shows that source again, which
                                    // returns the letter to the tile list and leaves the cell
                                    // empty at maxLines 1.
                                    sourceTile.setVisibility(View.INVISIBLE);
                                    game.draggedView = placedTile;
                                    game.lastRawX = event.getRawX();
                                    game.lastRawY = event.getRawY();
                                }
                            }
                        }
                    }
                }
                // Every press is consumed, hit or not, so the MOVE and UP events of the same
                // gesture keep arriving here.
                return true;
            }
            case 1: {
                // A release with nothing picked up is left unconsumed.
                if (game.draggedView == null) {
                    return false;
                }
                float eventX = event.getRawX();
                float eventY = event.getRawY();
                int[] location = new int[2];
                // Same cell hit test as on a press: the first cell with maxLines above 0 whose
                // screen rectangle holds the release point.
                int size = game.cells.size();
                int index = 0;
                TextView hitCell = null;
                while (true) {
                    if (index < size) {
                        TextView candidate = (TextView) game.cells.get(index);
                        if (candidate.getTag() instanceof DialogModel) {
                            DialogModel mCell = (DialogModel) candidate.getTag();
                            if (mCell != null && mCell.maxLines > 0) {
                                candidate.getLocationOnScreen(location);
                                float x2 = location[0];
                                float y = location[1];
                                float right = x2 + candidate.getWidth();
                                float bottom = y + candidate.getHeight();
                                if (eventX > x2 && eventX < right && eventY > y && eventY < bottom) {
                                    hitCell = candidate;
                                    break;
                                }
                            }
                            index++;
                        } else {
                            index++;
                        }
                    } else {
                        break;
                    }
                }
                if (hitCell != null) {
                    DialogModel mCell = (DialogModel) hitCell.getTag();
                    if (mCell == null) {
                        return true;
                    }
                    // If the cell already holds a tile, that tile's source is shown again in the
                    // tile list and the old copy is hidden, so the new drop replaces it.
                    View previousTile = mCell.view;
                    if (previousTile != null) {
                        DialogModel mTile = (DialogModel) previousTile.getTag();
                        mTile.view.setVisibility(View.VISIBLE);
                        previousTile.setVisibility(View.INVISIBLE);
                    }
                    // cellTag below is this same tag, so the 2 written here is at once replaced by
                    // 3 or 4 after the letter check.
                    mCell.view = game.draggedView;
                    mCell.maxLines = 2;
                    hitCell.setText(game.draggedView.getText());
                    hitCell.setBackgroundResource(R.drawable.shape_gameitem_select);
                    ((DialogModel) game.draggedView.getTag()).view.setVisibility(View.INVISIBLE);
                    // The source tile and the copy are both hidden. The cell now shows the letter
                    // as its own text.
                    game.draggedView.setVisibility(View.INVISIBLE);
                    game.draggedView = null;
                    DialogModel cellTag = (DialogModel) hitCell.getTag();
                    if (cellTag == null) {
                        return true;
                    }
                    // Counts every drop onto a cell, including drops that replace an earlier tile.
                    // totalCount below rises on each drop too, whether right or wrong.
                    game.attempts++;
                    if (ApiCodes.gameMode == -100) {
                        ApiCodes.totalCount++;
                    }
                    // The letter is right only when the cell text equals the tag's text exactly,
                    // with case and spacing significant.
                    if (hitCell.getText().toString().equals(cellTag.text)) {
                        game.activity.playCorrect();
                        cellTag.maxLines = 3;
                        hitCell.setBackgroundResource(R.drawable.shape_gameitem_right);
                    } else {
                        game.activity.playWrong();
                        cellTag.maxLines = 4;
                        hitCell.setBackgroundResource(R.drawable.shape_gameitem_wrong);
                    }
                    // correctCount is rebuilt from scratch on each drop rather than adjusted, so
                    // replacing a right letter with a wrong one lowers it. filledCount counts
                    // cells at 2 or more, and correctCount counts those at exactly 3. For example,
                    // cells at 3, 4, 3, 1 and 0 give filled 3 and correct 2.
                    game.correctCount = 0;
                    ArrayList selectedCells = game.cells;
                    int cellCount = selectedCells.size();
                    int cellIndex = 0;
                    int filledCount = 0;
                    while (cellIndex < cellCount) {
                        TextView cell = (TextView) selectedCells.get(cellIndex);
                        cellIndex++;
                        DialogModel filledTag = (DialogModel) cell.getTag();
                        if (filledTag == null) {
                            continue;
                        } else {
                            if (filledTag.maxLines < 2) {
                                continue;
                            } else {
                                filledCount++;
                                if (filledTag.maxLines == 3) {
                                    game.correctCount++;
                                }
                            }
                        }
                    }
                    if (ApiCodes.gameMode == -100) {
                        // The global count is overwritten on each drop, not added to. It holds
                        // baseScore plus this board's right cells.
                        ApiCodes.correctCount = game.baseScore + game.correctCount;
                    }
                    game.refreshStats();
                    // The result is shown only once filledCount reaches totalPairs. hasError is
                    // true when any of them is wrong: for example, 6 filled with 5 right against 6
                    // pairs gives 5 < 6.
                    if (filledCount < game.totalPairs) {
                        return true;
                    }
                    boolean hasError = game.correctCount < game.totalPairs;
                    game.showResult(hasError);
                    return true;
                }
                // Release outside every open cell: the copy is hidden and its source tile is shown
                // again.
                View dragged = game.draggedView;
                if (dragged == null) {
                    return true;
                }
                ((DialogModel) dragged.getTag()).view.setVisibility(View.VISIBLE);
                game.draggedView.setVisibility(View.INVISIBLE);
                game.draggedView = null;
                return true;
            }
            case 2: {
                View dragged = game.draggedView;
                if (dragged == null) {
                    return false;
                }
                // dx and dy are the previous raw point minus the current one, so subtracting them
                // moves the view by the finger's travel. A finger going from raw X 200 to 215
                // gives dx -15 and shifts the view 15 pixels right.
                float dx = game.lastRawX - event.getRawX();
                float dy = game.lastRawY - event.getRawY();
                float newY = dragged.getY() - dy;
                float newX = dragged.getX() - dx;
                // Keep the dragged tile inside the container
                if (newY < 0.0f) {
                    newY = 0.0f;
                } else if (newY > game.containerHeight - dragged.getHeight()) {
                    newY = game.containerHeight - dragged.getHeight();
                }
                // X is clamped the same way, which keeps the tile's left edge between 0 and
                // containerWidth minus the tile's own width.
                if (newX < 0.0f) {
                    newX = 0.0f;
                } else if (newX > game.containerWidth - dragged.getWidth()) {
                    newX = game.containerWidth - dragged.getWidth();
                }
                dragged.setX(newX);
                dragged.setY(newY);
                // The raw point is saved even when the move was clamped. When the finger comes
                // back, the tile moves at once instead of first making up the blocked distance.
                game.lastRawX = event.getRawX();
                game.lastRawY = event.getRawY();
                return true;
            }
            case 3: {
                // A cancel undoes the pick-up just like a missed release.
                View dragged = game.draggedView;
                if (dragged == null) {
                    return false;
                }
                ((DialogModel) dragged.getTag()).view.setVisibility(View.VISIBLE);
                game.draggedView.setVisibility(View.INVISIBLE);
                game.draggedView = null;
                return true;
            }
            // Other masked actions, such as a second pointer going down or up, are not consumed.
            default: {
                return false;
            }
        }
    }

    /**
     * Dispatches on kind. Returning true consumes the event. Returning false lets the view's own
     * onTouchEvent handle it.
     */
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (kind) {
            case 0: {
                // The target's gesture detector does all the recognizing, and every event is
                // consumed.
                trackFragment receiver = (trackFragment) target;
                receiver.gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
            case 1: {
                // ACTION_DOWN only shows the pressed background. Moves are swallowed, ACTION_CANCEL
                // only restores the background, and ACTION_UP submits the option.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                    return true;
                }
                if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setBackgroundResource(R.drawable.gradual_blue);
                    return true;
                }
                // Only ACTION_UP gets this far. The option's tag must be its Integer position in
                // optionsLayout, and that position is compared as text with answerIndex.
                exerType1 exercise = (exerType1) target;
                exercise.clickCount++;
                Object tag = view.getTag();
                TextView tv = (TextView) view;
                exercise.selectedIndex = (Integer) tag;
                // answerIndex becomes text, so an answer of 2 matches the option whose tag is 2.
                String answer = String.valueOf(exercise.currentItem.answerIndex);
                // Every other option gets the normal background and a 24dp by 24dp left icon: the
                // key icon on the right answer, an empty shape on the rest.
                for (int j = 0; j < exercise.optionsLayout.getChildCount(); j++) {
                    if (j != exercise.selectedIndex) {
                        TextView option = (TextView) exercise.optionsLayout.getChildAt(j);
                        option.setBackgroundResource(R.drawable.gradual_blue);
                        Drawable keyLeft = null;
                        // An empty answer marks no option as the key.
                        if (TextUtils.isEmpty(answer) || !answer.equals(String.valueOf(j))) {
                            keyLeft = exercise.activity.getDrawable(R.drawable.shape_none);
                        } else {
                            keyLeft = exercise.activity.getDrawable(R.drawable.ic_key_answer);
                        }
                        if (keyLeft != null) {
                            keyLeft.setBounds(0, 0, exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                        }
                        option.setCompoundDrawables(keyLeft, null, null, null);
                        option.setCompoundDrawablePadding(0);
                    }
                }
                Drawable resultDrawable = null;
                // Only wrong picks raise wrongCount, while clickCount above rises on every
                // release, so repeated taps each count as an attempt.
                if (TextUtils.isEmpty(answer) || !answer.equals(String.valueOf(exercise.selectedIndex))) {
                    exercise.resultIcon.setImageLevel(0);
                    exercise.activity.playWrong();
                    resultDrawable = exercise.activity.getDrawable(R.drawable.ic_wrong);
                    exercise.wrongCount++;
                } else {
                    exercise.resultIcon.setImageLevel(1);
                    exercise.activity.playCorrect();
                    resultDrawable = exercise.activity.getDrawable(R.drawable.ic_right);
                }
                if (resultDrawable != null) {
                    int leftPadding = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    int rightPadding = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    int iconWidth = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                    int iconHeight = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                    // Bounds run from 4dp to 20dp across and from 0 to 16dp down, giving a 16dp
                    // square icon set 4dp in from the left.
                    resultDrawable.setBounds(leftPadding, 0, rightPadding + iconWidth, iconHeight);
                }
                tv.setCompoundDrawables(resultDrawable, null, null, null);
                tv.setCompoundDrawablePadding(exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                // The chosen option takes a light background and the result icon in place of the
                // pressed look set on ACTION_DOWN.
                tv.setBackgroundResource(R.drawable.gradual_lblue);
                return true;
            }
            case 2: {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_bluefull_d);
                    return true;
                }
                // Unlike kind 1, a cancel here is handled like a release and submits the choice.
                if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                exerType2 exercise = (exerType2) target;
                exercise.clickCount++;
                // The tag is both the chosen position and the index into imagePaths. An index out
                // of range leaves bitmap null, and the release then changes nothing more.
                exercise.selectedIndex = (Integer) view.getTag();
                view.setBackgroundResource(R.drawable.gradual_bluefull);
                ImageView iv = (ImageView) view;
                Bitmap bitmap = null;
                int idx = (Integer) iv.getTag();
                if (idx >= 0 && idx < exercise.imagePaths.length) {
                    bitmap = BitmapFactory.decodeFile(exercise.imageDir + exercise.imagePaths[idx]);
                }
                if (bitmap != null) {
                    int sw = bitmap.getWidth();
                    int sh = bitmap.getHeight();
                    int drawableW = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                    int drawableH = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                    // The result mark scales with the picture: width is sw / drawableW * drawableW
                    // / 6. A 600 by 440 image with drawableW 300 and drawableH 220 gives 2 * 50 =
                    // 100 by 2 * 50 = 100 pixels.
                    double d = drawableW / 6.0d;
                    int dw = (int) ((sw * 1.0d / drawableW) * d);
                    int dh = (int) ((sh * 1.0d / drawableH) * d);
                    String ANSWER_value = exercise.currentItem.answer;
                    // With no answer, "-1" is used. It never equals a selected tag here, since the
                    // tag passed the range check above, and it never matches a grid position.
                    String ANSWER = "-1";
                    if (ANSWER_value != null) {
                        // The answer index precedes the '^' separator
                        ANSWER = ANSWER_value.substring(0, ANSWER_value.indexOf("^"));
                    }
                    // The text before the first '^' must parse as an integer, or parseInt throws.
                    if (Integer.parseInt(ANSWER) == exercise.selectedIndex) {
                        exercise.resultIcon.setImageLevel(1);
                        exercise.activity.playCorrect();
                        Bitmap resultBitmap = CommonUtils.createDrawableBitmap(exercise.activity, R.drawable.ic_right, dw, dh, false);
                        Bitmap newBitmap = bitmap;
                        if (resultBitmap != null) {
                            // A Canvas needs a mutable bitmap, so an immutable decoded image is
                            // replaced by a mutable ARGB_8888 copy before drawing.
                            if (!newBitmap.isMutable()) {
                                newBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            Canvas canvas = new Canvas(newBitmap);
                            canvas.save();
                            // The result mark is drawn 4 pixels in from the top-left corner.
                            canvas.drawBitmap(resultBitmap, 4.0f, 4.0f, new Paint());
                        }
                        iv.setImageBitmap(newBitmap);
                    } else {
                        exercise.resultIcon.setImageLevel(0);
                        exercise.activity.playWrong();
                        Bitmap resultBitmap = CommonUtils.createDrawableBitmap(exercise.activity, R.drawable.ic_wrong, dw, dh, false);
                        exercise.wrongCount++;
                        Bitmap newBitmap = bitmap;
                        if (resultBitmap != null) {
                            if (!newBitmap.isMutable()) {
                                newBitmap = newBitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                            Canvas canvas = new Canvas(newBitmap);
                            canvas.save();
                            canvas.drawBitmap(resultBitmap, 4.0f, 4.0f, new Paint());
                        }
                        iv.setImageBitmap(newBitmap);
                    }
                    // The grid holds rows of two, so a flat index is row * 2 + column: row 1,
                    // column 0 is option 2. Every unchosen option is reloaded from file, which
                    // also clears any mark left by an earlier pick.
                    int rowCount = exercise.gridLayout.getChildCount();
                    for (int i = 0; i < rowCount; i++) {
                        ViewGroup rowLayout = (LinearLayout) exercise.gridLayout.getChildAt(i);
                        for (int j = 0; j < rowLayout.getChildCount(); j++) {
                            int flatIndex = (i * 2) + j;
                            if (flatIndex != exercise.selectedIndex) {
                                ImageView option = (ImageView) rowLayout.getChildAt(j);
                                if (flatIndex == Integer.parseInt(ANSWER)) {
                                    int correctIdx = (Integer) option.getTag();
                                    Bitmap correctBitmap = null;
                                    if (correctIdx >= 0 && correctIdx < exercise.imagePaths.length) {
                                        correctBitmap = BitmapFactory.decodeFile(exercise.imageDir + exercise.imagePaths[correctIdx]);
                                    }
                                    if (correctBitmap != null) {
                                        int csw = correctBitmap.getWidth();
                                        int csh = correctBitmap.getHeight();
                                        int cw = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                                        int ch = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                                        // The key mark uses a quarter of cw instead of a sixth.
                                        // The same 600 by 440 image with cw 300 and ch 220 gives a
                                        // 150 by 150 key.
                                        double keyScale = cw / 4.0d;
                                        int correctDw = (int) ((csw * 1.0d / cw) * keyScale);
                                        int correctDh = (int) ((csh * 1.0d / ch) * keyScale);
                                        Bitmap keyBitmap = CommonUtils.createDrawableBitmap(exercise.activity, R.drawable.ic_key_answer, correctDw, correctDh, false);
                                        Bitmap correctNewBitmap = correctBitmap;
                                        if (keyBitmap != null) {
                                            if (!correctNewBitmap.isMutable()) {
                                                correctNewBitmap = correctNewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                            }
                                            Canvas canvas = new Canvas(correctNewBitmap);
                                            canvas.save();
                                            canvas.drawBitmap(keyBitmap, 0.0f, 0.0f, new Paint());
                                        }
                                        option.setImageBitmap(correctNewBitmap);
                                    }
                                } else {
                                    // flatIndex must lie within imagePaths here.
                                    File file = new File(exercise.imageDir + exercise.imagePaths[flatIndex]);
                                    if (file.exists()) {
                                        option.setImageURI(Uri.fromFile(file));
                                    } else {
                                        // A missing file shows a placeholder drawn at 120dp by
                                        // 88dp.
                                        Context context = exercise.activity;
                                        int failureWidth = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                                        option.setImageBitmap(CommonUtils.createDrawableBitmap(context, R.drawable.img_load_failure, failureWidth, exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp88), false));
                                    }
                                }
                            }
                        }
                    }
                    return true;
                }
                return true;
            }
            case 3: {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                    return true;
                }
                if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                // Same marking as kind 1, except that a cancel also submits. Afterwards the item's
                // answer text, when not empty, appears in hintText.
                exerType4 exercise = (exerType4) target;
                exercise.clickCount++;
                Object tag = view.getTag();
                TextView tv = (TextView) view;
                exercise.selectedIndex = (Integer) tag;
                String answer = String.valueOf(exercise.currentItem.answerIndex);
                for (int j = 0; j < exercise.optionsLayout.getChildCount(); j++) {
                    if (j != exercise.selectedIndex) {
                        TextView option = (TextView) exercise.optionsLayout.getChildAt(j);
                        option.setBackgroundResource(R.drawable.gradual_blue);
                        Drawable keyLeft = null;
                        if (TextUtils.isEmpty(answer) || !answer.equals(String.valueOf(j))) {
                            keyLeft = exercise.activity.getDrawable(R.drawable.shape_none);
                        } else {
                            keyLeft = exercise.activity.getDrawable(R.drawable.ic_key_answer);
                        }
                        if (keyLeft != null) {
                            keyLeft.setBounds(0, 0, exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                        }
                        option.setCompoundDrawables(keyLeft, null, null, null);
                        option.setCompoundDrawablePadding(0);
                    }
                }
                Drawable resultDrawable = null;
                if (TextUtils.isEmpty(answer) || !answer.equals(String.valueOf(exercise.selectedIndex))) {
                    exercise.resultIcon.setImageLevel(0);
                    exercise.activity.playWrong();
                    resultDrawable = exercise.activity.getDrawable(R.drawable.ic_wrong);
                    exercise.wrongCount++;
                } else {
                    exercise.resultIcon.setImageLevel(1);
                    exercise.activity.playCorrect();
                    resultDrawable = exercise.activity.getDrawable(R.drawable.ic_right);
                }
                if (resultDrawable != null) {
                    int leftPadding = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    int rightPadding = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    int iconWidth = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                    int iconHeight = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                    resultDrawable.setBounds(leftPadding, 0, rightPadding + iconWidth, iconHeight);
                }
                tv.setCompoundDrawables(resultDrawable, null, null, null);
                tv.setCompoundDrawablePadding(exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                tv.setBackgroundResource(R.drawable.gradual_lblue);
                // answer here is the explanation text. It is shown after any pick, right or wrong.
                String explanation = exercise.currentItem.answer;
                if (!TextUtils.isEmpty(explanation)) {
                    exercise.hintText.setText(explanation);
                }
                return true;
            }
            case 4: {
                // Playback flips on every event delivered here, not only on a tap. false is
                // returned so the view's own onTouchEvent still runs.
                CustomVideoView cv = (CustomVideoView) target;
                if (cv.isPlaying()) {
                    cv.pause();
                    return false;
                } else {
                    cv.start();
                    return false;
                }
            }
            case 5: {
                // Uses view-relative coordinates. On a press the start point is stored twice.
                // dragStartX and dragStartY follow each handled MOVE, while volumeLevel and
                // pendingSeekTime keep the press point for the tap test on release.
                float eventX = motionEvent.getX();
                float eventY = motionEvent.getY();
                int action = motionEvent.getAction();
                FilmPlayOnActivity receiver = (FilmPlayOnActivity) target;
                if (action == MotionEvent.ACTION_DOWN) {
                    receiver.dragStartX = eventX;
                    receiver.dragStartY = eventY;
                    receiver.volumeLevel = (int) eventX;
                    receiver.pendingSeekTime = (int) eventY;
                } else if (action == MotionEvent.ACTION_UP) {
                    // A tap that did not move beyond the threshold toggles the controls
                    if (Math.abs(eventX - receiver.volumeLevel) > receiver.textPadding || Math.abs(eventY - receiver.pendingSeekTime) > receiver.textPadding) {
                        // initialized works as the tap flag. It is cleared when the release lies
                        // more than textPadding from the press point on either axis.
                        // toggleControls then runs only if it is still true, and it is set back to
                        // true after every release.
                        receiver.initialized = false;
                    }
                    receiver.dragStartX = 0.0f;
                    receiver.dragStartY = 0.0f;
                    // volumeLevel is reset but pendingSeekTime is not. The next press overwrites
                    // both.
                    receiver.volumeLevel = 0;
                    if (receiver.initialized) {
                        FilmPlayOnActivity.toggleControls(receiver);
                    }
                    receiver.initialized = true;
                } else if (action == MotionEvent.ACTION_MOVE) {
                    // Deltas are measured from the last handled MOVE. A step past textPadding on
                    // both axes goes to the longer axis, and a tie goes horizontal. A step under
                    // the threshold on both axes, or exactly equal to it on either, is dropped
                    // without moving the start point, so small steps add up until one crosses it.
                    float deltaX = eventX - receiver.dragStartX;
                    float deltaY = eventY - receiver.dragStartY;
                    float deltaXAbs = Math.abs(deltaX);
                    float deltaYAbs = Math.abs(deltaY);
                    float threshold = receiver.textPadding;
                    boolean horizontal;
                    if (deltaXAbs > threshold && deltaYAbs > threshold) {
                        horizontal = !(deltaXAbs < deltaYAbs);
                    } else if (deltaXAbs < threshold && deltaYAbs > threshold) {
                        horizontal = false;
                    } else if (deltaXAbs > threshold && deltaYAbs < threshold) {
                        horizontal = true;
                    } else {
                        return true;
                    }
                    if (horizontal) {
                        // Horizontal drag seeks the video
                        if (deltaX > 0.0f) {
                            // The seek is the step's share of screenHeight times the duration: a
                            // 50-pixel step with screenHeight 1000 on a 200000 ms video jumps
                            // 10000 ms. The seek bar shows newPos as a whole percentage of the
                            // duration.
                            int newPos = receiver.videoView.getCurrentPosition() + (int) (deltaXAbs / receiver.screenHeight * receiver.videoView.getDuration());
                            receiver.videoView.seekTo(newPos);
                            receiver.seekBar.setProgress((newPos * 100) / receiver.videoView.getDuration());
                            receiver.playTimeText.setText(FilmPlayOnActivity.formatTime(newPos));
                        } else if (deltaX < 0.0f) {
                            // A leftward drag subtracts the same amount. newPos is not clamped
                            // here in either direction.
                            int newPos = receiver.videoView.getCurrentPosition() - (int) (deltaXAbs / receiver.screenHeight * receiver.videoView.getDuration());
                            receiver.videoView.seekTo(newPos);
                            receiver.seekBar.setProgress((newPos * 100) / receiver.videoView.getDuration());
                            receiver.playTimeText.setText(FilmPlayOnActivity.formatTime(newPos));
                        }
                    } else if (eventX < receiver.screenHeight / 2.0f) {
                        // Vertical drag on the left half changes brightness
                        if (deltaY > 0.0f) {
                            // Brightness moves by the step's share of screenWidth times 765, which
                            // is 255 * 3. A 20-pixel step with screenWidth 600 gives 25. Dragging
                            // down lowers the current system value and dragging up raises it, and
                            // -1 is the value used when the setting is not found.
                            int change = (int) (deltaYAbs / receiver.screenWidth * 255.0f * 3.0f);
                            BrightnessHelper.setBrightness(receiver, Settings.System.getInt(receiver.getContentResolver(), "screen_brightness", -1) - change);
                        } else if (deltaY < 0.0f) {
                            int change = (int) (deltaYAbs / receiver.screenWidth * 255.0f * 3.0f);
                            BrightnessHelper.setBrightness(receiver, Settings.System.getInt(receiver.getContentResolver(), "screen_brightness", -1) + change);
                        }
                    } else if (deltaY > 0.0f) {
                        // Vertical drag on the right half changes the music volume
                        int maxVolume = receiver.audioManager.getStreamMaxVolume(3);
                        // Stream 3 is AudioManager.STREAM_MUSIC. The change is the step's share of
                        // screenWidth times three full volume ranges, and it is clamped at 0 here
                        // and at maxVolume when raising. A 40-pixel step, screenWidth 600 and
                        // maximum 15 give 3 steps.
                        int newVolume = Math.max(receiver.audioManager.getStreamVolume(3) - (int) (deltaYAbs / receiver.screenWidth * maxVolume * 3.0f), 0);
                        receiver.audioManager.setStreamVolume(3, newVolume, 0);
                        // Flags 0 show no system volume panel. The whole percentage goes to
                        // actionHelper instead: 7 of 15 shows 46.
                        int volume = (newVolume * 100) / maxVolume;
                        receiver.actionHelper.showVolume(volume);
                    } else if (deltaY < 0.0f) {
                        int maxVolume = receiver.audioManager.getStreamMaxVolume(3);
                        int newVolume = Math.min(receiver.audioManager.getStreamVolume(3) + (int) (deltaYAbs / receiver.screenWidth * maxVolume * 3.0f), maxVolume);
                        receiver.audioManager.setStreamVolume(3, newVolume, 0);
                        int volume = (newVolume * 100) / maxVolume;
                        receiver.actionHelper.showVolume(volume);
                    }
                    // The start point moves only after a handled step, so each MOVE is measured
                    // from the last step that crossed the threshold.
                    receiver.dragStartX = eventX;
                    receiver.dragStartY = eventY;
                }
                return true;
            }
            case 6: {
                videoMain receiver = (videoMain) target;
                // While playState is anything but 0, every event is swallowed here and never
                // reaches the view. At 0, the event passes on to it.
                if (receiver.playState != 0) {
                    return true;
                }
                return false;
            }
            case 7: {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_blue_d);
                    return true;
                }
                if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                // As in kind 2, a cancel submits. answer is compared directly as text with the
                // option index, and a null answer becomes empty, which matches no option.
                WordExercise1 exercise = (WordExercise1) target;
                exercise.attemptCount++;
                TextView textView = (TextView) view;
                Object tag = view.getTag();
                exercise.selectedIndex = (Integer) tag;
                String answer = exercise.currentExercise.answer;
                if (answer == null) {
                    answer = "";
                }
                for (int j = 0; j < exercise.optionsLayout.getChildCount(); j++) {
                    if (j != exercise.selectedIndex) {
                        TextView option = (TextView) exercise.optionsLayout.getChildAt(j);
                        option.setBackgroundResource(R.drawable.gradual_blue);
                        Drawable keyLeft = null;
                        if (answer.equals(String.valueOf(j))) {
                            keyLeft = exercise.activity.getDrawable(R.drawable.ic_key_answer);
                        } else {
                            keyLeft = exercise.activity.getDrawable(R.drawable.shape_none);
                        }
                        if (keyLeft != null) {
                            keyLeft.setBounds(0, 0, exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp24), exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp24));
                        }
                        option.setCompoundDrawablePadding(0);
                        option.setCompoundDrawables(keyLeft, null, null, null);
                    }
                }
                int earnedScore = 0;
                Drawable resultDrawable = null;
                if (answer.equals(String.valueOf(exercise.selectedIndex))) {
                    exercise.activity.playCorrect();
                    resultDrawable = exercise.activity.getDrawable(R.drawable.ic_right);
                    earnedScore = 60;
                } else {
                    exercise.activity.playWrong();
                    resultDrawable = exercise.activity.getDrawable(R.drawable.ic_wrong);
                    exercise.wrongCount++;
                }
                if (resultDrawable != null) {
                    int leftPadding = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    int rightPadding = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp4);
                    int iconWidth = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                    int iconHeight = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp16);
                    resultDrawable.setBounds(leftPadding, 0, rightPadding + iconWidth, iconHeight);
                }
                textView.setCompoundDrawablePadding(exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp8));
                textView.setCompoundDrawables(resultDrawable, null, null, null);
                textView.setBackgroundResource(R.drawable.gradual_lblue);
                // 60 points for a correct answer plus up to 40 for accuracy
                int errorScore = exercise.wrongCount;
                int totalCount = exercise.attemptCount;
                // The accuracy part is (attempts - wrong) * 40 / attempts. With 3 attempts, 1 of
                // them wrong, and a right pick now, the score is 60 + 26.67 = 86.67.
                double scoreCount = ((totalCount - errorScore) * 40.0d) / totalCount;
                double score = earnedScore + scoreCount;
                // scoreToStars turns the score into the star count compared with the stored best
                // below.
                int totalStars = CommonUtils.scoreToStars(score);
                BookData record = exercise.currentWord;
                int mode = record.curexer_index;
                // The record changes only when the new star count beats the stored one for the
                // current slot. The score is then stored times ten and rounded, so 86.67 becomes
                // 867, and progress is uploaded and refreshed. curexer_index values other than 0
                // and 1 store nothing.
                if (mode == 0) {
                    if (totalStars > record.ex1score5) {
                        record.ex1score5 = totalStars;
                        record.ex1score = (int) Math.round(score * 10.0d);
                        exercise.uploadWordProgress();
                        exercise.updateScores();
                    }
                } else if (mode == 1 && totalStars > record.ex2score5) {
                    record.ex2score5 = totalStars;
                    record.ex2score = (int) Math.round(score * 10.0d);
                    exercise.uploadWordProgress();
                    exercise.updateScores();
                }
                return true;
            }
            case 8: {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setBackgroundResource(R.drawable.gradual_bluefull_d);
                    return true;
                }
                if (motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) {
                    return true;
                }
                // A cancel submits as well. wordIndex counts releases, and score counts wrong
                // picks, so the accuracy part is (wordIndex - score) * 40 / wordIndex.
                WordExercise2 exercise = (WordExercise2) target;
                exercise.wordIndex++;
                exercise.selectedAnswer = (Integer) view.getTag();
                view.setBackgroundResource(R.drawable.gradual_bluefull);
                ImageView selectedView = (ImageView) view;
                // An unreadable answer image leaves nothing marked, but the event is still
                // consumed. exercise.choices must hold an entry for the selected tag.
                Bitmap bitmap = BitmapFactory.decodeFile(exercise.imageDir + exercise.choices[exercise.selectedAnswer]);
                if (bitmap == null) {
                    return true;
                }
                int sw = bitmap.getWidth();
                int sh = bitmap.getHeight();
                int imageW = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                int imageH = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                double scale = imageW / 6.0d;
                int dw = (int) ((sw * 1.0d / imageW) * scale);
                int dh = (int) ((sh * 1.0d / imageH) * scale);
                String answer = exercise.currentItem.answer;
                if (answer == null) {
                    answer = "";
                }
                // A null answer becomes "", and "-1" stands in for it. Otherwise the text must
                // contain '^' with an integer before it, or substring or parseInt throws.
                String correctStr = answer.isEmpty() ? "-1" : answer.substring(0, answer.indexOf("^"));
                Bitmap resultBitmap = null;
                int earnedScore = 0;
                if (Integer.parseInt(correctStr) == exercise.selectedAnswer) {
                    exercise.activity.playCorrect();
                    resultBitmap = CommonUtils.createDrawableBitmap(exercise.activity, R.drawable.ic_right, dw, dh, false);
                    earnedScore = 60;
                } else {
                    exercise.activity.playWrong();
                    resultBitmap = CommonUtils.createDrawableBitmap(exercise.activity, R.drawable.ic_wrong, dw, dh, false);
                    exercise.score++;
                }
                // With 4 releases, 1 of them wrong, and a right pick now, the score is 60 + 3 * 40
                // / 4 = 90. It is stored as 900 if it earns more stars.
                double score = earnedScore + (((exercise.wordIndex - exercise.score) * 40.0d) / exercise.wordIndex);
                int totalStars = CommonUtils.scoreToStars(score);
                // The stored result is updated before the pictures are redrawn.
                BookData record = exercise.progress;
                int mode = record.curexer_index;
                if (mode == 0) {
                    if (totalStars > record.ex1score5) {
                        record.ex1score5 = totalStars;
                        record.ex1score = (int) Math.round(score * 10.0d);
                        exercise.reportStatistics();
                        exercise.updateStatistics();
                    }
                } else if (mode == 1 && totalStars > record.ex2score5) {
                    record.ex2score5 = totalStars;
                    record.ex2score = (int) Math.round(score * 10.0d);
                    exercise.reportStatistics();
                    exercise.updateStatistics();
                }
                // The mark goes 4 pixels in from the corner. As in kind 2, an immutable image is
                // first replaced by a mutable copy.
                Bitmap topBitmap = bitmap;
                Bitmap result = resultBitmap;
                if (result != null) {
                    if (!topBitmap.isMutable()) {
                        topBitmap = topBitmap.copy(Bitmap.Config.ARGB_8888, true);
                    }
                    new Canvas(topBitmap).drawBitmap(result, 4.0f, 4.0f, new Paint());
                }
                selectedView.setImageBitmap(topBitmap);
                // Rows of two again, with flat index row * 2 + column. A right option whose image
                // fails to decode is left as it was. Every other option is reloaded from file or
                // gets the 120dp by 88dp placeholder.
                int rowCount = exercise.questionsLayout.getChildCount();
                for (int i = 0; i < rowCount; i++) {
                    ViewGroup rowLayout = (LinearLayout) exercise.questionsLayout.getChildAt(i);
                    for (int j = 0; j < rowLayout.getChildCount(); j++) {
                        int flatIndex = (i * 2) + j;
                        if (flatIndex != exercise.selectedAnswer) {
                            ImageView container = (ImageView) rowLayout.getChildAt(j);
                            if (flatIndex == Integer.parseInt(correctStr)) {
                                Bitmap correctBitmap = BitmapFactory.decodeFile(exercise.imageDir + exercise.choices[flatIndex]);
                                if (correctBitmap == null) {
                                    continue;
                                }
                                int csw = correctBitmap.getWidth();
                                int csh = correctBitmap.getHeight();
                                int cw = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                                int ch = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp88);
                                double keyScale = cw / 4.0d;
                                int correctDw = (int) ((csw * 1.0d / cw) * keyScale);
                                int correctDh = (int) ((csh * 1.0d / ch) * keyScale);
                                Bitmap keyBitmap = CommonUtils.createDrawableBitmap(exercise.activity, R.drawable.ic_key_answer, correctDw, correctDh, false);
                                Bitmap correctNewBitmap = correctBitmap;
                                if (keyBitmap != null) {
                                    if (!correctNewBitmap.isMutable()) {
                                        correctNewBitmap = correctNewBitmap.copy(Bitmap.Config.ARGB_8888, true);
                                    }
                                    new Canvas(correctNewBitmap).drawBitmap(keyBitmap, 0.0f, 0.0f, new Paint());
                                }
                                container.setImageBitmap(correctNewBitmap);
                            } else {
                                File file = new File(exercise.imageDir + exercise.choices[flatIndex]);
                                if (file.exists()) {
                                    container.setImageURI(Uri.fromFile(file));
                                } else {
                                    Context context = exercise.activity;
                                    int failureWidth = exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp120);
                                    container.setImageBitmap(CommonUtils.createDrawableBitmap(context, R.drawable.img_load_failure, failureWidth, exercise.getResources().getDimensionPixelSize(R.dimen.App_size_dp88), false));
                                }
                            }
                        }
                    }
                }
                return true;
            }
            case 9: {
                // Each card view is a LinearLayout whose tag is its ListRow and whose first child
                // is the face. card.index holds the card state, written here as 0 after a
                // deselect, 1 pressed, 2 selected, 3 matched and 4 mismatched.
                ListRow card = (ListRow) view.getTag();
                ViewGroup container = (LinearLayout) view;
                TextView face = (TextView) container.getChildAt(0);
                int action = motionEvent.getAction();
                hbGameLink game = (hbGameLink) target;
                if (action == MotionEvent.ACTION_DOWN) {
                    int state = card.index;
                    // Only cards at 0 or 2 react to a press. A press leaves cards at 1, 3 or 4
                    // unchanged.
                    if (state == 0 || state == 2) {
                        // The first reacting press of the game starts the timer. The same timer
                        // runs until a win cancels and clears it.
                        if (game.timer == null) {
                            (game.timer = new TaskCountDownTimer(this, 18)).start();
                        }
                        card.selected = false;
                        card.index = 1;
                        face.setBackgroundResource(R.drawable.shape_gameitem_press);
                    }
                } else {
                    // A release or a cancel counts only when this card was pressed first. Other
                    // actions, MOVE among them, are returned unconsumed.
                    if ((motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) || card.index != 1) {
                        return false;
                    }
                    // With no card selected, this one becomes selected. Releasing the selected
                    // card again deselects it. Otherwise the two cards are compared.
                    ListRow selectedCard = game.selectedCard;
                    if (selectedCard == null) {
                        card.index = 2;
                        game.selectedCard = card;
                        game.updateCell(view);
                    } else if (selectedCard == card) {
                        card.index = 0;
                        game.selectedCard = null;
                        game.updateCell(view);
                    } else if (selectedCard.title.equals(card.title) && game.selectedCard.content.equals(card.content)) {
                        // A pair matches when title and content are both equal. The pair counts
                        // once in totalCount and once in correctCount.
                        game.totalCount++;
                        game.correctCount++;
                        ListRow previousCard = game.selectedCard;
                        previousCard.index = 3;
                        game.updateCell(previousCard.container);
                        // game.selectedCard still points at the earlier card here, so its listener
                        // is removed before the selection is cleared. Both matched cards then stop
                        // responding.
                        game.selectedCard.container.setOnTouchListener(null);
                        card.index = 3;
                        game.updateCell(view);
                        view.setOnTouchListener(null);
                        game.selectedCard = null;
                        game.updateStats();
                        // The game ends once correctCount reaches matchedCount. The timer is
                        // cancelled and cleared before the dialog shows the current time and rate
                        // texts.
                        if (game.correctCount >= game.matchedCount) {
                            game.activity.playWin();
                            CountDownTimer timer = game.timer;
                            if (timer != null) {
                                timer.cancel();
                                game.timer = null;
                            }
                            String times = game.timesText.getText().toString();
                            // holder.primary must be a Dialog and holder.secondary a View, as the
                            // casts below need.
                            MultiTypeHolder holder = new MultiTypeHolder((Context) game.activity, times, game.rateText.getText().toString(), new HomeImageCallback(14, game));
                            android.app.Dialog dialog = (Dialog) holder.primary;
                            if (dialog != null && dialog.getWindow() != null) {
                                dialog.getWindow().setContentView((View) holder.secondary);
                                // The dialog is 0.88 of MainApp.screenWidth wide, and -2 is
                                // WRAP_CONTENT for the height. It cannot be cancelled, so the
                                // callback must close it.
                                dialog.getWindow().setLayout((int) (MainApp.screenWidth * 0.88d), -2);
                                dialog.setCancelable(false);
                                dialog.show();
                            }
                        } else {
                            game.activity.playCorrect();
                        }
                    } else {
                        // A mismatch marks both cards 4 and clears the selection, and it raises
                        // totalCount only. Both cards keep their listeners.
                        game.totalCount++;
                        ListRow previousCard = game.selectedCard;
                        previousCard.index = 4;
                        game.updateCell(previousCard.container);
                        card.index = 4;
                        game.updateCell(view);
                        game.selectedCard = null;
                        game.updateStats();
                        game.activity.playWrong();
                    }
                }
                return true;
            }
            case 10: {
                rhymeMain receiver = (rhymeMain) target;
                // Same gate as kind 6, applied to rhymeMain: a nonzero playState consumes the
                // touch.
                if (receiver.playState != 0) {
                    return true;
                }
                return false;
            }
            case 11: {
                // All board handling lives in onCrossTouch.
                return onCrossTouch(view, motionEvent);
            }
            default: {
                // Same card flow as kind 9, applied to gameLink. It adds a session-aware timer and
                // the ApiCodes counters, and on a win it calls gameLink.showResult instead of
                // building a dialog.
                ListRow card = (ListRow) view.getTag();
                ViewGroup container = (LinearLayout) view;
                TextView face = (TextView) container.getChildAt(0);
                int action = motionEvent.getAction();
                gameLink game = (gameLink) target;
                if (action == MotionEvent.ACTION_DOWN) {
                    int state = card.index;
                    if (state == 0 || state == 2) {
                        if (game.timer == null) {
                            // In session mode the timer lasts param1 (seconds) * 1000 * (param2 /
                            // 100)^levelIndex ms. For example, param1 30, param2 80 and level 1
                            // give 24000 ms.
                            if (ApiCodes.gameMode == -100) {
                                ReadingState readingState = MainApp.adManager;
                                double baseMillis = readingState.param1 * 1000;
                                int millis = (int) (Math.pow(readingState.param2 / 100.0d, ApiCodes.levelIndex) * baseMillis);
                                game.timer = new PageCountDownTimer(this, millis, millis, 10);
                            } else {
                                game.timer = new TaskCountDownTimer(this, 24);
                            }
                            game.timer.start();
                        }
                        card.selected = false;
                        card.index = 1;
                        face.setBackgroundResource(R.drawable.shape_gameitem_press);
                    }
                } else {
                    if ((motionEvent.getAction() != MotionEvent.ACTION_UP && motionEvent.getAction() != MotionEvent.ACTION_CANCEL) || card.index != 1) {
                        return false;
                    }
                    ListRow selectedCard = game.selectedCard;
                    if (selectedCard == null) {
                        card.index = 2;
                        game.selectedCard = card;
                        game.updateCardView(view);
                    } else if (selectedCard == card) {
                        card.index = 0;
                        game.selectedCard = null;
                        game.updateCardView(view);
                    } else if (selectedCard.title.equals(card.title) && game.selectedCard.content.equals(card.content)) {
                        game.totalCount++;
                        game.correctCount++;
                        // In session mode totalCount rises on every pair attempt, right or
                        // wrong, while correctCount rises only on a match.
                        if (ApiCodes.gameMode == -100) {
                            ApiCodes.totalCount++;
                            ApiCodes.correctCount++;
                        }
                        ListRow previous = game.selectedCard;
                        previous.index = 3;
                        game.updateCardView(previous.container);
                        // selectedCard still points at the earlier card, so its listener is
                        // removed before the selection is cleared.
                        game.selectedCard.container.setOnTouchListener(null);
                        card.index = 3;
                        game.updateCardView(view);
                        view.setOnTouchListener(null);
                        game.selectedCard = null;
                        game.refreshStats();
                        // When every pair is matched, showResult gets false. Otherwise the correct
                        // sound plays.
                        if (game.correctCount >= game.pairCount) {
                            gameLink.showResult(game, false);
                        } else {
                            game.activity.playCorrect();
                        }
                    } else {
                        game.totalCount++;
                        if (ApiCodes.gameMode == -100) {
                            ApiCodes.totalCount++;
                        }
                        // Both cards show the mismatched state and keep their listeners. Only the
                        // total counters rise.
                        ListRow wrong = game.selectedCard;
                        wrong.index = 4;
                        game.updateCardView(wrong.container);
                        card.index = 4;
                        game.updateCardView(view);
                        game.selectedCard = null;
                        game.refreshStats();
                        game.activity.playWrong();
                    }
                }
                return true;
            }
        }
    }
}
