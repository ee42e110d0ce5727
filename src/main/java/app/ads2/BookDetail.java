package app.ads2;

/**
 * One word of a word dictation (funcid 33 row); type is the word level (0, 1, 3, 5).
 */
public final class BookDetail {
    public int index;
    public String word;
    public String phonetic;
    public String meaning;
    public String audioFile;
    public String audioUrl;
    public String sentenceAudioFile;
    public String sentenceAudioUrl;
    public int type;
    public boolean playing;
}
