/*
 * Shows a one-button error notice over a transparent window background, using the layout that
 * matches the current orientation, and closes when the confirm button is tapped. A rotation runs
 * the layout step again, so the other orientation's layout replaces the first.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class ErrorReviewDialog extends ZalvovanDialog {

    private Activity activity;

    public ErrorReviewDialog(Activity activity) {
        super(activity, 0);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This colour has zero alpha, so the window background is fully transparent and only the
        // layout's own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));

        adjustLayout();
    }

    private void adjustLayout() {
        int screenMode = activity.getApplicationContext().getResources().getConfiguration().orientation;
        if(screenMode == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout",
                    "nm_customersupport_reward_review_error_portrait"));
        } else {
            setContentView(Utils.getResourceId(activity.getApplicationContext(), "layout",
                    "nm_customersupport_reward_review_error_landscape"));
        }

        Button btConfirm = (Button) findViewById(Utils.getResourceId(activity.getApplicationContext(), "id",
                "dialog_confirm"));
        btConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() notifies any cancel listener the caller has set before the dialog
                // closes.
                cancel();
                dismiss();
            }
        });
    }

    @Override
    public void onConfigurationChanged() {
        super.onConfigurationChanged();

        adjustLayout();
    }

    @Override
    public void dismiss() {
        // Drops the activity reference on close; adjustLayout reads it, so the layout can only be
        // rebuilt while the dialog is open.
        activity = null;
        super.dismiss();
    }
}
