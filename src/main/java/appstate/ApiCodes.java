package appstate;

import java.util.ArrayList;

/**
 * The selection one screen hands to the next (set just before navigating, read when the next
 * page is built), plus the running counters of a game session. Plain static fields.
 */
public final class ApiCodes {

    private ApiCodes() {
    }

    // Letters: unit chosen in LetterUnit, word list and first letter for LetterMain.
    public static String unitId;
    public static String unitTitle;
    public static ArrayList LETTERS;
    public static int START_INDEX;
    public static String currentCode;

    // Picture books: book chosen on the shelf, its word list and the word/page to start at.
    public static int bookId;
    public static String category;
    public static String bookName;
    public static ArrayList wordList;
    public static int wordIndex;
    public static ArrayList currentWords;
    public static ArrayList sharedWordList;
    public static ArrayList bookWords;
    public static int currentIndex;
    public static int savedPage;
    public static String pageTitleKey;

    // Rhymes: unit chosen in rhymeHome, video list and video to start at in rhymeMain.
    public static String selectedUnitId;
    public static String selectedUnitName;
    public static ArrayList rhymeList;
    public static int startIndex;
    public static String titleId;
    public static String titleText;
    public static int apiCode;

    // Phonetics and phonics.
    public static ArrayList items;
    public static ArrayList books;
    public static ArrayList bookList;
    public static String videoUrl;
    public static String recordCode;
    public static String title;
    public static int categoryCode;
    public static int pinduId;
    public static String pinduTitle;

    // Games: mode (-100 = session), level, counters.
    public static int gameMode;
    public static int sessionMode;
    public static int levelIndex;
    public static int totalCount;
    public static int correctCount;
    public static int sessionCorrect;
    public static int sessionScore;
    public static int retryCount;
    public static int errorCode;
    public static int score;
    public static int streak;
    public static String status;
    public static String currentWord;
    public static double exponent = 1.0d;
    public static ArrayList unitList;
    public static ArrayList gameUnits;
    public static String gameUnitId;
    public static String gameUnitName;
    public static int gameIndex;
    public static String unitsCode;
    public static String levelsCode;
}
