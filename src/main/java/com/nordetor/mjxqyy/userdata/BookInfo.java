package com.nordetor.mjxqyy.userdata;

import java.util.ArrayList;
import java.util.Date;

/**
 * The units of the current book. UnitInfo is filled by Gson from the allunit reply (its field
 * names are the reply's keys) and then carries the unit's loaded lists and study progress.
 */
public final class BookInfo {
    public static final class UnitInfo {
        public int _id;
        public int _index;
        public String unitname = "";
        public String unittitle = "";
        public String namecn = "";
        public String fullName = "";
        public int unittype;
        public int userType;
        public int freecount;
        public int is_word;
        public int is_diandu;
        public int is_exercise;
        public int wordcount;
        public int videocount;
        public int donecount;
        public int dddone;
        public int level1word;
        public int level2word;
        public int level3word;
        public int unlockLevel;
        public int exerlastscore;
        public String exerrightrate = "";
        public String wordrightrate = "";
        public String photo = "";
        public String photourl = "";
        public int dianduPosition;
        public boolean ischecked;
        public boolean dataupdated;
        public int StudyingIndex;
        public int StudyingPage;
        public int m_questionCount;
        public int readscore;
        public int writescore;
        public int usescore;
        public int wordwrongcount;
        public int m_wordtype;
        public int m_Exerstate;
        public Date m_ExerStarttime;
        public ArrayList m_wordlist;
        public ArrayList<com.nordetor.mjxqyy.exercise.ExerciseItem> m_exerlist;
        public ArrayList<java.util.HashMap<String, Object>> m_videolist;
        public ArrayList<app.ads2.PriceInfo> m_dttextlist;
        public ArrayList<app.ads2.BookDetail> m_dtwordlist;
        public ArrayList<app.ads2.StatementArgs> m_pagelist;

        /** Drops the loaded lists, so the unit loads them again when next opened. */
        public final void clearData() {
            m_wordlist = null;
            m_exerlist = null;
            m_videolist = null;
            m_dttextlist = null;
            m_dtwordlist = null;
            m_pagelist = null;
        }
    }
}
