package com.nordetor.mjxqyy.words;

import android.widget.AdapterView;

import com.nordetor.mjxqyy.AppHost;
import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ExploreTest {
    @Before
    public void setUp() {
        AppHost.setUp();
        AppHost.storeBook(1);
    }

    static void dump(MainActivity main, String what) {
        System.out.println("---- " + what + " ----\n" + AppHost.screenText(main.fragment.getView()) + "----------------");
    }

    @Test
    public void units() {
        MainActivity main = AppHost.start();
        AdapterView<?> list = Words.openWordList(main);
        dump(main, "wordlist");
        Words.startMode(main, R.id.btStudy, R.id.id_wordmain);
        dump(main, "wordmain");
    }
}
