/*
 * Holds one shared log tag constant, which implementing types inherit as TAG.
 */
package jp.co.telvonia.amefuru.android;

public interface Loggable {
    String TAG = "amefuru";
}
