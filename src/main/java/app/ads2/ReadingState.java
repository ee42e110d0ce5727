package app.ads2;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.nordetor.app.home.ProgressInfo;
import com.nordetor.mjxqyy.userdata.BookInfo$UnitInfo;

import java.util.ArrayList;

/**
 * Mutable reading state for one book: unit pointers, position and progress fields, all public and
 * unsynchronized.
 */
public final class ReadingState {
    public String bookTitle;
    public BookInfo$UnitInfo currentUnit;
    public boolean downloaded;
    public BookInfo$UnitInfo firstUnit;
    public BookInfo$UnitInfo lastReadUnit;
    public BookInfo$UnitInfo nextUnit;
    public int position;
    public BookInfo$UnitInfo previousUnit;
    public ArrayList units;
    public int volume;
    public int bookId;
    public int unitCount;
    public ProgressInfo progressInfo;
    public int grade;
    public int term;
    public int lessonIndex;
    public int pageIndex;
    public boolean loaded;
    public int unitIndex;
    public int sectionIndex;
    public boolean purchased;
    public boolean finished;
    public String bookCode;
    public int wordCount;
    public int score;
    public int lastPage;
    public int totalPages;
    public int startUnit;
    public boolean trial;
    public int endUnit;
    public String bookVersion;
    public ArrayList lessons;
    public int readMode;
    public int studyTime;
    public int playMode;

    /**
     * Stores the book id under "CurBook"; commit writes synchronously, so the value is saved when
     * this returns.
     */
    public static void saveCurrentBook(ContextWrapper c, int bookId) {
        SharedPreferences.Editor editor = c.getApplicationContext().getSharedPreferences("YSMJFiles", 0).edit();
        editor.putInt("CurBook", bookId);
        editor.commit();
    }

    @Override
    public final void finalize() {
        // Clears each unit's data before dropping the list; a null list is skipped.
        ArrayList list = this.units;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ((BookInfo$UnitInfo) list.get(i)).clearData();
            }
            this.units.clear();
            this.units = null;
        }
        this.nextUnit.clearData();
        this.previousUnit.clearData();
        this.firstUnit.clearData();
    }
}
