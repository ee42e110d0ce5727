/*
 * Holds the reading and study state of the current book: its unit list with the current, previous,
 * next, first, last-read and pending units, position and page counters, game parameters and
 * display flags. A static helper stores the chosen book id in the private "YSMJFiles" preferences.
 * finalize releases the unit data that the object still references.
 */
package app.ads2;

import android.content.ContextWrapper;
import android.content.SharedPreferences;

import com.nordetor.app.home.ProgressInfo;
import com.nordetor.mjxqyy.userdata.BookInfo;

import java.util.ArrayList;

public final class ReadingState {
    public String bookTitle;
    public BookInfo.UnitInfo currentUnit;
    public boolean downloaded;
    public BookInfo.UnitInfo firstUnit;
    public BookInfo.UnitInfo lastReadUnit;
    public BookInfo.UnitInfo nextUnit;
    public int position;
    public BookInfo.UnitInfo previousUnit;
    /**
     * Owned here: finalize calls clearData on every element, then empties the list and sets the
     * field to null.
     */
    public ArrayList<BookInfo.UnitInfo> units;
    public int volume;
    public int bookId;
    public int unitCount;
    public ProgressInfo homeSection;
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
    public int curBookId;
    public String author;
    public String coverUrl;
    public int progress;
    public int bookLevel;
    public int fontSize;
    public int bookmarkPage;
    public int chapterIndex;
    public Object cachedInfo;
    public ArrayList cachedList;
    public int selectedIndex;
    public boolean firstLoad;
    public boolean firstShow;
    public boolean firstRun;
    public BookInfo.UnitInfo pendingUnit;
    public boolean visible;
    public boolean wordListChanged;
    /** The 错题本 changed (an item was added or removed): exerBook reloads it. */
    public boolean dataDirty;
    /** Word games: gamepara (funcid 121) values, read once; gameMode 0 = link game, 1 = crossword. */
    public int param1, param2, param3, param4, param5, param6;
    public boolean configLoaded;
    public int gameMode;
    // The units being studied (word units of WordUnit, video units...) and the index of the
    // current one in it.
    public ArrayList<BookInfo.UnitInfo> chapters;
    public int lineSpacing;

    /**
     * commit writes synchronously and returns after the write, so the id is stored when this
     * method returns; mode 0 keeps the file private to the app.
     */
    public static void saveCurrentBook(ContextWrapper c, int bookId) {
        SharedPreferences.Editor editor = c.getApplicationContext().getSharedPreferences("YSMJFiles", 0).edit();
        editor.putInt("CurBook", bookId);
        editor.commit();
    }

    @Override
    public final void finalize() {
        // The list is read into a local before the null check; when there is no list, only the
        // neighbour units below are cleared.
        ArrayList list = this.units;
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ((BookInfo.UnitInfo) list.get(i)).clearData();
            }
            this.units.clear();
            this.units = null;
        }
        // Each neighbour is checked separately because any of them may be null; currentUnit,
        // lastReadUnit and pendingUnit are not cleared here.
        if (this.nextUnit != null) this.nextUnit.clearData();
        if (this.previousUnit != null) this.previousUnit.clearData();
        if (this.firstUnit != null) this.firstUnit.clearData();
    }
}
