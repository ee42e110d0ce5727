package app.ads2;

/**
 * One sentence of a text dictation (funcid 114 row): times are seconds in the mp3 file.
 */
public final class PriceInfo {
    public int index;
    public boolean playing;
    public double startTime;
    public String text;
    public String translation;
    public String fileName;
    public double endTime;
}
