package com.zalvovan.uiview.tos.terms;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.auth.AuthDataManager;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.TermsListener;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.tos.TosNetwork;
import com.zalvovan.util.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;

/**
 * The terms screen: the game's terms from the terms server (or one of them, for SingleTermsManager),
 * each with a check and a link to its page. Agreeing is possible once every required terms is
 * checked; it sends each terms code's agreement to the server and then tells the listener.
 */
public class MultipleTermsManager {
    private static final String TAG = MultipleTermsManager.class.getName();

    private static TermsDialog dialog;

    public static void show(TermsListener listener) {
        showTerms(null, listener);
    }

    /** The terms screen with all the game's terms, or only those of termsCode if it is given. */
    static void showTerms(final String termsCode, final TermsListener listener) {
        final Activity activity = ActivityManager.getInstance().getActivity();
        String termsUrl = SessionImpl.getInstance().getUrl("termsUrl");
        if (activity == null) {
            result(listener, TermsListener.Companion.getRESULT_FAILED_NO_ACTIVITY());
            return;
        }
        if (TextUtils.isEmpty(SessionImpl.getInstance().getGameToken())) {
            result(listener, TermsListener.Companion.getRESULT_FAILED_NOT_SIGNED_IN());
            return;
        }
        if (TextUtils.isEmpty(termsUrl)) {
            result(listener, TermsListener.Companion.getRESULT_FAILED_NETWORK());
            return;
        }

        TosNetwork.requestTermsList(termsUrl, ConfigurationImpl.getInstance().getGameCode(), ConfigurationImpl.getInstance().getLanguage(), new HttpAsyncTask.HttpAsyncTaskListener() {
            @Override
            public void onReceive(Result result, String body) {
                List<JSONObject> terms = new ArrayList<JSONObject>();
                try {
                    JSONArray list = result.isSuccess() ? new JSONObject(body).getJSONArray("terms") : null;
                    for (int i = 0; list != null && i < list.length(); i++) {
                        if (termsCode == null || termsCode.equals(list.getJSONObject(i).optString("termsCode")))
                            terms.add(list.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    Log.w(TAG, "terms list : " + e);
                    result = new Result(196613, e.toString());
                }
                if (!result.isSuccess()) {
                    result(listener, new Pair<Integer, String>(TermsListener.Companion.getRESULT_FAILED_NETWORK().getFirst(), result.toString()));
                } else if (terms.isEmpty()) {
                    result(listener, TermsListener.Companion.getRESULT_FAILED_TERMS_CODE_NOT_FOUND());
                } else {
                    dialog = new TermsDialog(activity, terms, termsCode == null, listener);
                    dialog.show();
                }
            }
        });
    }

    private static void result(TermsListener listener, Pair<Integer, String> result) {
        Log.d(TAG, "result : " + result);
        if (listener != null) {
            listener.onResult(result.getFirst(), result.getSecond());
        }
    }

    public static void onResume() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public static void onStop() {
        if (dialog != null && dialog.isShowing()) {
            dialog.hide();
        }
    }

    public static void onConfigurationChanged(android.content.res.Configuration newConfig) {
        if (dialog != null) {
            dialog.onConfigurationChanged();
        }
    }

    /** The terms screen (layout nm_tos_terms, a row nm_tos_terms_item for each terms). */
    private static class TermsDialog extends ZalvovanDialog {
        private final Activity activity;
        private final List<JSONObject> terms;
        private final boolean isMultiple;
        private final TermsListener listener;
        private final List<CheckBox> checks = new ArrayList<CheckBox>();
        private CheckBox allCheckBox;
        private Button agreeButton;

        TermsDialog(Activity activity, List<JSONObject> terms, boolean isMultiple, TermsListener listener) {
            super(activity, 0);
            this.activity = activity;
            this.terms = terms;
            this.isMultiple = isMultiple;
            this.listener = listener;
            setCancelable(false);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(Utils.getLayoutId(activity, "nm_tos_terms"));
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            LinearLayout list = findViewById(Utils.getViewId(activity, "nm_tos_terms_list"));
            for (final JSONObject item : terms) {
                View row = getLayoutInflater().inflate(Utils.getLayoutId(activity, "nm_tos_terms_item"), list, false);
                CheckBox check = row.findViewById(Utils.getViewId(activity, "nm_tos_terms_item_check"));
                String required = item.optBoolean("required") ? " " + activity.getString(Utils.getStringId(activity, "nm_tos_terms_required")) : "";
                check.setText(item.optString("title") + required);
                check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        update();
                    }
                });
                row.findViewById(Utils.getViewId(activity, "nm_tos_terms_item_view")).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.optString("url"))));
                        } catch (ActivityNotFoundException e) {
                            Log.w(TAG, "no activity for " + item.optString("url"));
                        }
                    }
                });
                checks.add(check);
                list.addView(row);
            }

            allCheckBox = findViewById(Utils.getViewId(activity, "nm_tos_terms_all"));
            allCheckBox.setVisibility(terms.size() > 1 ? View.VISIBLE : View.GONE);
            allCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (CheckBox check : checks)
                        check.setChecked(allCheckBox.isChecked());
                    update();
                }
            });
            agreeButton = findViewById(Utils.getViewId(activity, "nm_tos_terms_agree"));
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    agree();
                }
            });
            update();
        }

        /** Agreeing needs every required terms checked; "all" shows whether every terms is. */
        private void update() {
            boolean all = true;
            boolean required = true;
            for (int i = 0; i < checks.size(); i++) {
                all &= checks.get(i).isChecked();
                required &= checks.get(i).isChecked() || !terms.get(i).optBoolean("required");
            }
            allCheckBox.setChecked(all);
            agreeButton.setEnabled(required);
        }

        private void agree() {
            JSONObject agreements = new JSONObject();
            try {
                for (int i = 0; i < checks.size(); i++)
                    agreements.put(terms.get(i).optString("termsCode"), checks.get(i).isChecked());
            } catch (JSONException e) {
                Log.w(TAG, "agreements : " + e);
            }
            dismiss();
            dialog = null;
            if (isMultiple) {
                TermsOfServiceManager.Companion.saveInitialPushAllow(activity, SessionImpl.getInstance().getPlayerID());
                AuthDataManager.INSTANCE.put("shownTermsOfService", true);
            }
            TermsOfServiceManager.Companion.postAgreementList(activity, agreements, listener);
        }
    }
}
