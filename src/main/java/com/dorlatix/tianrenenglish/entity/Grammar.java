/*
 * Holds two lists, one of Pattern and one of Tense; the no-argument constructor leaves both null,
 * and the constructor, getters and setters hand the very same list objects in and out.
 */
package com.dorlatix.tianrenenglish.entity;

import java.util.ArrayList;

public class Grammar {

    /**
     * 句型
     */
    private ArrayList<Pattern> pattern;

    /**
     * 时态
     */
    private ArrayList<Tense> tense;

    public Grammar(){

    }

    public Grammar(ArrayList<Pattern> pattern, ArrayList<Tense> tense) {
        this.pattern = pattern;
        this.tense = tense;
    }

    public ArrayList<Pattern> getPattern() {
        return pattern;
    }

    public void setPattern(ArrayList<Pattern> pattern) {
        this.pattern = pattern;
    }

    public ArrayList<Tense> getTense() {
        return tense;
    }

    public void setTense(ArrayList<Tense> tense) {
        this.tense = tense;
    }
}
