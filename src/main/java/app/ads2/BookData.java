package app.ads2;

import java.util.ArrayList;

/**
 * Most strings default to "" and counts to 0; title, extra, series, path, tags and chapterList
 * stay null.
 */
public final class BookData {
    public String title;
    public String extra;
    public String series;
    public int id;
    public String path;
    public String keywords = "";
    public int comments = 0;
    public int chapters = 0;
    public String author = "";
    public String format = "";
    public String url = "";
    public int totalChapters = 0;
    public int readChapters = 0;
    public String note = "";
    public int likes = 0;
    /**
     * Unlike the counters, volume, rank, status, progress and level start at -1, not 0.
     */
    public int volume = -1;
    public String publisher = "";
    public int rank = -1;
    public String language = "";
    public int status = -1;
    public String isbn = "";
    public ArrayList tags;
    public String source = "";
    public String category = "";
    public ArrayList chapterList;
    public String summary = "";
    public String edition = "";
    public String cover = "";
    public int progress = -1;
    public String genre = "";
    public String region = "";
    public int level = -1;
    public String subtitle = "";
    // A word of a unit's word list (wordlist3 reply, see WordList) or of the word book.
    public String word = "";
    public String meaning = "";
    public String phonetic = "";
    public String fromBook = "";
    public String audioFile = "";
    public String audioFileAlt = "";
    public String videoName = "";
    public String videoUrl = "";
    public String imageName = "";
    public String imageUrl = "";
    public String examples = "";
    public String exampleAudios = "";
    public String altExamples = "";
    public String altExampleAudios = "";
    public String spelling = "";
    // Letter words (LetterWords): brush video file and its url, position in the unit's list.
    public String videoId = "";
    public String sourceUrl = "";
    public int position;
    // Phonetic lesson (oneword 137, PhoneticHome): entry 0 = the phoneme (tips, lesson video, read-along
    // video, example sentences as AudioRecord, exercises as UserProfile), entries 1-3 = example words
    // with their word audio (A: file, url) and phonetic audio (B: file, url).
    public int wordId;
    public String explanation = "";
    public String videoFile = "";
    public String readFile = "";
    public String readUrl = "";
    public ArrayList wordItems;
    public ArrayList items;
    public String audioA = "";
    public String textA = "";
    public String audioB = "";
    public String textB = "";
    // Best scores in tenths and their 0-5 levels (the reply's names); -1 = no such exercise.
    public int readscore, readscore5, writescore, writescore5, ex1score, ex1score5, ex2score, ex2score5;
    public int curexer_index;
    public ArrayList<com.nordetor.mjxqyy.userdata.ExerData> exercise;
}
