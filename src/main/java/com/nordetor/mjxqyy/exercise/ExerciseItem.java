package com.nordetor.mjxqyy.exercise;

/**
 * One exercise of a unit (or of the 错题本). The server sends each item as a JSON array of 14
 * columns; the numbers in brackets are those columns. The remaining fields hold the learner's
 * state while the unit is being worked through.
 */
public class ExerciseItem {
    /** [0] item id on the server. */
    public int id;
    /** [1] exercise type 1-16; it picks the screen. */
    public int type;
    /** [2] question text (type 7: text with "___" and "##" before the tip; type 8: the word). */
    public String question;
    /** [3] image file names separated by "\r\n" (types 2, 6), the lines of types 15 and 16. */
    public String names;
    /** [5] answer: "index^hint" (types 1, 2), explanation (4), meaning (8), the answer otherwise. */
    public String answer;
    /** [6] media file name (image for types 1 and 15, audio for the others). */
    public String fileName;
    /** [8] to [10] the option texts. */
    public String option1;
    public String option2;
    public String option3;
    /** [11] index of the right option (types 1, 4). */
    public int answerIndex = -1;
    /** [12] stars 0-5; -1 while unanswered. */
    public int score = -1;
    /** [13] */
    public String extra = "-1";
    /** "第N题", shown in the item menus. */
    public String title;
    /** Position in the list. */
    public int index;

    /** The learner's answer, as sent with submitexer. */
    public String userInput = "";
    public boolean answered;
    public int result = -1;
    /** Type 8: assessed score times ten, and its stars (-1 while not assessed). */
    public int scaledScore;
    public int shieldCount = -1;
}
