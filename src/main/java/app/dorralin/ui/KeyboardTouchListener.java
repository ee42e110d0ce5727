/*
 * Touch handler for the on-screen keyboard of the word-writing screen, editing input text where
 * each slot is a character followed by a space and "_ " marks the next blank. Mode 0 serves the
 * delete, clear and confirm keys, matched by their button label; any other mode serves letter
 * keys. A press shows the darker background, and release restores it and runs the action.
 * Returning true consumes every event.
 */
package app.dorralin.ui;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.dorralin.hbWordWrite;

/**
 * 处理软键盘按钮的触摸事件
 */
public final class KeyboardTouchListener implements View.OnTouchListener {

    public final int mode; // 0: 功能按钮（删除、清空、确定）, 其他: 字母按钮
    public final hbWordWrite writeScreen;

    public KeyboardTouchListener(hbWordWrite writeScreen, int mode) {
        this.mode = mode;
        this.writeScreen = writeScreen;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        final hbWordWrite writeScreen = this.writeScreen;
        switch (this.mode) {
            case 0:
                // 处理功能按钮（删除、清空、确定）
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_yellow_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // Only ACTION_UP runs the action, so a press dragged off the key does nothing.
                    v.setBackgroundResource(R.drawable.gradual_yellow);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    final String text = ((Button) v).getText().toString();
                    switch (text) {
                        case "删除":
                            // 删除功能
                            writeScreen.activity.playClick();
                            writeScreen.busy = false;
                            writeScreen.inputCount++;
                            String inputText = writeScreen.inputView.getText().toString();
                            // Deleting before the first blank drops the two characters ahead of it
                            // and adds a blank, e.g. "C A _ " gives "C _ _ ", so the length stays
                            // the same.
                            int cursorPos = inputText.indexOf("_ ");
                            if (cursorPos >= 2) {
                                String before = inputText.substring(0, cursorPos - 2);
                                String after = inputText.substring(cursorPos);
                                writeScreen.inputView.setText(before + "_ " + after);
                            } else {
                                // With no blank, or a blank at the very start, the last slot
                                // becomes a blank, e.g. "C A T " gives "C A _ "; text shorter than
                                // two characters would make substring throw.
                                inputText = inputText.substring(0, inputText.length() - 2);
                                writeScreen.inputView.setText(inputText + "_ ");
                            }
                            break;
                        case "清空":
                            // 清空功能
                            writeScreen.activity.playClick();
                            writeScreen.busy = false;
                            // Clear restores originalText and sets the counter back to zero rather
                            // than incrementing it.
                            writeScreen.inputCount = 0;
                            writeScreen.inputView.setText(writeScreen.originalText);
                            break;
                        case "确定":
                            // 确定功能
                            writeScreen.activity.playClick();
                            hbWordWrite.submit(writeScreen);
                            break;
                        default:
                            break;
                    }
                }
                break;

            default:
                // 处理字母按钮
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.gradual_blue_d);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // In letter mode busy is cleared even on a cancelled press.
                    writeScreen.busy = false;
                    v.setBackgroundResource(R.drawable.gradual_blue);
                    if (event.getAction() == MotionEvent.ACTION_CANCEL) return true;
                    String currentText = writeScreen.inputView.getText().toString();
                    int cursorIndex = currentText.indexOf("_ ");
                    if (cursorIndex > -1) {
                        writeScreen.activity.playClick();
                        String letter = ((TextView) v).getText().toString();
                        writeScreen.inputCount++;
                        // 构建新文本
                        String newText = currentText.substring(0, cursorIndex) + letter + currentText.substring(cursorIndex + 1);
                        writeScreen.inputView.setText(newText);
                    } else {
                        // With no blank left, the wrong sound plays and no input is counted.
                        writeScreen.activity.playWrong();
                    }
                }
                break;
        }
        return true;
    }
}
