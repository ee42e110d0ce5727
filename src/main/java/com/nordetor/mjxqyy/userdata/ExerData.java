package com.nordetor.mjxqyy.userdata;

/**
 * One exercise of a word (row 42 of the wordlist3 reply; names are the reply's columns):
 * qtype 1 = text choice (WordExercise1), 2 = picture choice (WordExercise2). items is the CRLF
 * list of options (texts or image names), media an image (qtype 1) or audio (qtype 2) file,
 * answer "index^...", question "stem^hint".
 */
public class ExerData {
    public int qtype;
    public String instruction = "";
    public String question = "";
    public String items = "";
    public String answer = "";
    public String media = "";
    public String note = "";
    public String prompt = "";
}
