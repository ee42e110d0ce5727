/*
 * Forwards a click on a type-11 option to the host's selectOption, passing the bound item's
 * choiceIndex as it is read at click time.
 */
package com.nordetor.mjxqyy.exercise;

import android.view.View;

public final class ExerType11ItemListener implements View.OnClickListener {
    public final exerType11 host;
    public final AnswerMatcher item;

    public ExerType11ItemListener(exerType11 host, AnswerMatcher item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        int n = this.item.choiceIndex;
        this.host.selectOption(n);
    }
}
