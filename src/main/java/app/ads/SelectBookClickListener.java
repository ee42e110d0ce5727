/*
 * A tap acts only while the title view shows the current book title. It then runs
 * beforeBackNavigation and, if a book id is set, opens the book selection screen. A different
 * title, or a null bookTitle, makes the tap do nothing.
 */
package app.ads;

import android.view.View;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

public final class SelectBookClickListener implements View.OnClickListener{

    public final MainActivity activity;

    public SelectBookClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        MainActivity activity1 = activity;
        String title = activity1.titleView.getText().toString();
        String bookname = MainApp.adManager.bookTitle;
        boolean equals = title.equals(bookname);
        if (equals) {
            activity1.beforeBackNavigation();
            if (MainApp.adManager.bookId != 0) {
                int id24 = R.id.id_selectBook;
                activity1.navController.navigate(id24);
            }
        }
    }
}
