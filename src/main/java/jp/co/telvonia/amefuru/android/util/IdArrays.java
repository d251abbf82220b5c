/*
 * SIXHOURSNUM is declared above cellRainprob, so each instance builds the array with six zeroed
 * slots.
 */
package jp.co.telvonia.amefuru.android.util;

public class IdArrays {
    public final int WHOLENUM = 13;       //ウェザーポットの総数
    public final int SIXHOURSNUM = 6;     //6時間毎のウェザーポットの数
    public final int WEEKNUM = 5;         //週間ウェザーポットの数
    int[] cellRainprob = new int[SIXHOURSNUM];
    public int[] getCellRainprob(){return cellRainprob;}
}
