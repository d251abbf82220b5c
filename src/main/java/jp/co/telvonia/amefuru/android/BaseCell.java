package jp.co.telvonia.amefuru.android;

import android.view.View;

/**
 * セルの抽象クラス.
 */
public abstract class BaseCell {

    /**
     * レイアウトの取得.
     * @return レイアウト
     */
    abstract int getLayout();

    /**
     * レイアウトの設定.
     * @param view レイアウト
     */
    abstract void setLayout(View view);
}
