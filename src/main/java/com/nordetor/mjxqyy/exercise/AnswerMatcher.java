/*
 * Checks an answer against the options array, saving the position of the first match in the static
 * exerType11.lastMatchIndex, which all instances share.
 */
package com.nordetor.mjxqyy.exercise;

import android.widget.TextView;

public final class AnswerMatcher {
     public int count;
     public String [] options;
     public String label;
     public String answerText;
     public TextView textView;
     public int choiceIndex;
    public final boolean matchesAnswer(String answer) {
        String str;
        int i = exerType11.lastMatchIndex;
        // Once an index is stored, later checks compare only that one option: after a match on
        // options[2], only options[2] is tested.
        if (i >= 0) {
        return this.options[i].equals(answer);
        }
            int i2=options.length;
            for (int i1=0;i1<i2;i1++){
                str=this.options[i1];
                if (str.equals(answer)){
                    exerType11.lastMatchIndex=i1;
                    return true;
                }
            }
        return false;
    }
}
