/*
 * Builds a prompt dialog that either asks the user to choose a grade and textbook or, when a book
 * is already chosen, offers a purchase and shows the book's title and author. The constructor
 * inflates the layout and picks its texts from MainApp.adManager.bookId. show() sizes and opens
 * the dialog. onClick routes button taps through the hosting activity's navController and then
 * dismisses the dialog. The context passed in must be a MainActivity, because onClick casts it.
 */
package app.ads;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nordetor.mjxqyy.MainActivity;
import com.nordetor.mjxqyy.R;
import com.nordetor.mjxqyy.application.MainApp;

public final class BeforeMainDialog implements View.OnClickListener{

    public Dialog dialog;

    public final Context context;

    public final View dialogView;

    public BeforeMainDialog(Context ctx) {
        this.context = ctx;
        int layout = R.layout.dialog_beforemain;
        LayoutInflater inflater = LayoutInflater.from(ctx);
        dialogView = inflater.inflate(layout, null);

        int id28 = R.id.btSelect;
        // Both buttons share this object as their listener. onClick tells them apart by view id
        // and by the label written below.
        Button selectbook = (Button) dialogView.findViewById(id28);
        View.OnClickListener listener52 = this;
        id28 = R.id.btClose;
        Button btClose = (Button) dialogView.findViewById(id28);
        btClose.setOnClickListener(listener52);
        id28 = R.id.tvSelectBook;
        TextView textView = (TextView) dialogView.findViewById(id28);
        id28 = R.id.tvTitle;
        TextView textView2 = (TextView) dialogView.findViewById(id28);
        selectbook.setOnClickListener(listener52);
        TextView selectbook2 = textView;

        // The button label chosen here is the one onClick later compares, so a change to these
        // texts needs the same change there.
        if (MainApp.adManager.bookId != 0) {
            // No dialog is created in this case, so show() does nothing.
            if (MainApp.adsDisabled) { return; }
            selectbook.setText("购买");
            String bookname9 = MainApp.adManager.bookTitle;
            String bookversion = MainApp.adManager.author;
            textView2.setText("当前课本：" + bookname9 + "\r\n" + bookversion);
            selectbook2.setText("您尚未购买相应的学习内容。购买后，即可解锁所有内容。");
        } else {
            selectbook.setText("确认");
            textView2.setText("请选择年级和课本");
            selectbook2.setText("您还没有选择您的年级和课本。\r\n"
                    + "\r\n"
                    + "为了向您提供与课堂一致的同步学习内容，您需要选择准确的年级课本版本。\r\n");
        }
        dialog = new Dialog(ctx, R.style.DialogTools);
    }

    public final void show() {
        Dialog dialog2431 = dialog;
        if (dialog2431 != null && dialog2431.getWindow() != null) {
            Dialog dialog92 = dialog;

            Window window146 = dialog2431.getWindow();
            window146.setContentView(dialogView);

            Window window147 = dialog92.getWindow();
            // Width is 88% of screenWidth; for example, 1000 gives 880. -2 is WRAP_CONTENT for
            // the height.
            int width62 = (int) (MainApp.screenWidth * 0.88);
            window147.setLayout(width62, -2);
            // The dialog is not cancelable, so back presses and outside touches are ignored and
            // only a button tap closes it.
            dialog92.setCancelable(false);
            dialog92.show();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btSelect) {
            String sel22 = ((Button) v).getText().toString();
            if (sel22.equals("确认")) {
                Context context2 = context;
                // bookId is read again at tap time. If a book was chosen while the dialog was
                // open, confirm only closes the dialog.
                boolean sel23 = (MainApp.adManager.bookId == 0);
                if (sel23) {
                    int id29 = R.id.id_selectBook;
                    ((MainActivity) context2).navController.navigate(id29);
                }
            } else {
                int id30 = R.id.id_goBuy;
                ((MainActivity) context).navController.navigate(id30);
            }
        }
        // Every tap ends here, the close button included, and dismisses the dialog if it is still
        // showing.
        Dialog dialog300 = dialog;
        if (dialog300 != null && dialog300.isShowing()) {
            dialog.dismiss();
        }
    }
}
