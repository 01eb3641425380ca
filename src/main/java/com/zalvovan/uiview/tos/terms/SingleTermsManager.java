package com.zalvovan.uiview.tos.terms;

import android.text.TextUtils;

import com.zalvovan.uiview.TermsListener;

import kotlin.Pair;

/**
 * The terms screen with one terms of the game, chosen by its terms code.
 */
public class SingleTermsManager {

    public static void show(String termsCode, TermsListener listener) {
        if (TextUtils.isEmpty(termsCode)) {
            Pair<Integer, String> result = TermsListener.Companion.getRESULT_FAILED_TERMS_CODE_EMPTY();
            if (listener != null) {
                listener.onResult(result.getFirst(), result.getSecond());
            }
            return;
        }
        MultipleTermsManager.showTerms(termsCode, listener);
    }
}
