/*
 * アプリストア (アプリ内課金) のスタンドイン。本物のストアには接続できないので、
 * 何も購入されていないと答える。購入済みにできるのはテスト自身の呼び出し (markBought) だけ。
 */
package billing;

import java.util.HashSet;

public class AppStore {
    private static final HashSet<String> bought = new HashSet<String>();

    public static synchronized boolean isBought(String sku) {
        return bought.contains(sku);
    }

    // テスト専用
    public static synchronized void markBought(String sku, boolean isBought) {
        if (isBought) {
            bought.add(sku);
        } else {
            bought.remove(sku);
        }
    }
}
