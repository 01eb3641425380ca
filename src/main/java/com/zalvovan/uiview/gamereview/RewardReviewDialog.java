/*
 * Shows a reward notice whose title, message and close-button text come from setters called before
 * the dialog is shown. onCreate makes the window background transparent and then builds the
 * layout. The layout is portrait or landscape, chosen by the app's current orientation. It fills
 * the three views from the stored fields, and a configuration change rebuilds it the same way.
 * Dismissing clears the held activity reference.
 */
package com.zalvovan.uiview.gamereview;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.util.Utils;

public class RewardReviewDialog extends ZalvovanDialog {
	
	private String rewardDesc;
	private String rewardTitle;
	private Activity activity;
	private String buttonClose;
	
	public RewardReviewDialog(Activity context) {
		super(context, 0);
		this.activity = context;
	} 
	
	/**
	 * The text fields are read only when adjustLayout runs, so setting them after the dialog is
	 * shown does not change the visible text until the next configuration change.
	 */
	public void setRewardTitle(String rewardTitle) {
		this.rewardTitle = rewardTitle;
	}
	
	public void setRewardDesc(String rewardDesc) {
		this.rewardDesc = rewardDesc;
	}
	
	public void setButtonClose(String buttonClose) {
		this.buttonClose = buttonClose;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// alpha 0, so the window background is fully transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(0x0000FF00));
		adjustLayout();
	}

	/**
	 * Layouts and view ids are looked up by name at run time, so both layouts must define
	 * dialog_title, dialog_message and dialog_confirm.
	 */
	private void adjustLayout() {
		if(activity.getApplicationContext().getResources().getConfiguration().orientation ==
				Configuration.ORIENTATION_PORTRAIT) {
			setContentView(
					Utils.getResourceId(activity.getApplicationContext(),
							"layout",
							"nm_customersupport_reward_review_portrait"));	
		}
		else {
			setContentView(
					Utils.getResourceId(activity.getApplicationContext(),
							"layout",
							"nm_customersupport_reward_review_landscape"));

		}
		
		((TextView)findViewById(Utils.getResourceId(activity.getApplicationContext(),
						"id", 
						"dialog_title"))
		).setText(rewardTitle);
		
		((TextView)findViewById(Utils.getResourceId(activity.getApplicationContext(),
						"id", 
						"dialog_message"))
		).setText(rewardDesc);
		
		final Button button = ((Button)findViewById(Utils.getResourceId(activity.getApplicationContext(),
				"id", 
				"dialog_confirm")));
    	button.setText(buttonClose);
		
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// cancel notifies any cancel listener set on the dialog before it closes.
				cancel();
				dismiss();
			}
		});
	}

	@Override
	public void onConfigurationChanged() {
		super.onConfigurationChanged();
		// Picks the layout again for the new orientation and re-applies all three texts, since
		// setContentView replaces every view.
		adjustLayout();
	}

	@Override
	public void dismiss() {
		// Release the activity reference.
		activity = null;
		super.dismiss();
	}
}
