/*
 * Builds an HTML fragment showing the learner's input against an answer template, one character at
 * a time. renderDiff reads answer, input and reference in step. Where the template holds an
 * underscore, the input character is wrapped in a colored span chosen by the mode argument. Every
 * other character is copied as is, and the whole result is wrapped in bold.
 */
package com.nordetor.mjxqyy.exercise;

public final class AnswerDiffRenderer {

    public int mode;
    public String answer;
    public String reference;
    public String input;
    /** Position of the last filled blank; -1 when none is filled. */
    public int blankIndex = -1;

    /**
     * mode 为 0 时，第一个尚未填写的下横线位置以深绿色背景突出显示，其余填空位置显示浅绿色背景；
     * mode 非 0 时，未填写的位置显示浅绿色背景，输入的字符与标准答案相同时显示绿色字体，
     * 不同时显示红色字体。
     */
    public final String renderDiff(int mode) {

        // When the lengths differ, the raw input comes back with no markup. reference must be at
        // least as long as answer, or substring throws.
        if (input.length() != answer.length()) {
            return input;
        }

        StringBuilder res = new StringBuilder();
        // Set once the first empty blank is highlighted, so in mode 0 only one blank gets the
        // darker color: for answer "a_b_" and input "a_b_", index 1 is dark and index 3 light.
        boolean flg = false;
        for (int i = 0; i < answer.length(); i++) {
            String answerStr = answer.substring(i, i + 1);
            String inputStr = input.substring(i, i + 1);
            String referStr = reference.substring(i, i + 1);
            if (answerStr.equals("_")) {
                if (mode == 0) {
                    if (inputStr.equals("_") && !flg) {
                        res.append("<span style=\"background-color:#BDFD60\">").append(inputStr).append("</span>");
                        flg = true;
                    } else {
                        res.append("<span style=\"background-color:#DDFEAF\">").append(inputStr).append("</span>");
                    }
                } else {
                    if (inputStr.equals("_")) {
                        res.append("<span style=\"background-color:#DDFEAF\">").append(inputStr).append("</span>");
                    } else {
                        if (inputStr.equals(referStr)) {
                            res.append("<span style=\"background-color:#DDFEAF; color:#00FF00\">")
                                    .append(inputStr).append("</span>");
                        } else {
                            res.append("<span style=\"background-color:#DDFEAF; color:#FF0000\">")
                                    .append(inputStr).append("</span>");
                        }
                    }
                }
            } else {
                res.append(inputStr);
            }
        }
        return "<b>" + res.toString() + "</b>";
    }
}
