/*
 * On tap, navigates to the dictionary destination through the host activity's nav controller;
 * HomeFragment wires it to the dictionary toolbar entry.
 */
package com.nordetor.app.home;

import android.view.View;

import com.nordetor.mjxqyy.R;

public final class DictionaryNavListener implements View.OnClickListener {
    public final HomeFragment fragment;

    public DictionaryNavListener(HomeFragment homeFragment) {
        this.fragment = homeFragment;
    }

    @Override
    public void onClick(View v) {
        fragment.activity.navController.navigate(R.id.id_dictionary);
    }
}
