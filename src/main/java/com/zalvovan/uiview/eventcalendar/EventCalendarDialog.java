/*
 * Shows a dialog that lists calendar events with one event selected at a time. The selected
 * event's details, rewards and action button are drawn either inside the expanded list row or,
 * when the inflated layout has a content_area view, in that separate pane. The dialog inflates the
 * layout, chooses the mode and hands the events to the inner ListAdapter. The adapter binds rows,
 * keeps the selection in the shared mSelectedData field and calls each Event to fetch details,
 * claim rewards, follow links and report closing. Images are downloaded, cached as files in the
 * app's files directory under the last URL path segment, and read from there on later binds.
 */
package com.zalvovan.uiview.eventcalendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.UIView;
import com.zalvovan.Util;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.network.HttpAsyncTask;
import com.zalvovan.uiview.ZalvovanDialog;
import com.zalvovan.uiview.eventcalendar.data.Quest;
import com.zalvovan.uiview.eventcalendar.data.QuestTask;
import com.zalvovan.uiview.eventcalendar.data.Reward;
import com.zalvovan.uiview.eventcalendar.event.Event;
import com.zalvovan.uiview.eventcalendar.event.QuestEvent;
import com.zalvovan.uiview.eventcalendar.event.WinnersEvent;
import com.zalvovan.util.DialogUtility;
import com.zalvovan.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Event calendar popup class
 */
public class EventCalendarDialog extends ZalvovanDialog {

	private final static String TAG = EventCalendarDialog.class.getName();
	/**
	 * Selected data
	 */
	private ListData mSelectedData = null;

	/**
	 * Calendar list view
	 */
	private ListView mListView;

	/**
	 * List view adapter
	 */
	private ListAdapter mListAdapter = null;
	/**
	 * Activity passed with a resource name to every Utils ID lookup; its application context also
	 * owns the image cache directory and starts deep links.
	 */
	private Activity activity;
	/**
	 * The adapter copies these events into its own ListData list once, when it is built, so later
	 * changes to this list do not reach the rows; onCreate also reads its size for the empty
	 * banner.
	 */
	private List<Event> eventList;
	private UIView.UIViewListener uiViewListener;
	/**
	 * Set in onCreate: the detail pane exists only in the layout variant that has content_area,
	 * and mIsLandscape records whether it was found.
	 */
	private View mContentArea;
	private boolean mIsLandscape;

	/**
	 * Constructor
	 *
	 * @param activity Activity
	 * @param themeId ThemeId
	 * @param eventList Event list
	 * @param uiViewListener Event callback
	 */
	public EventCalendarDialog(Activity activity, int themeId, final List<Event> eventList, final UIView.UIViewListener uiViewListener) {
		super(activity, themeId);
		this.activity = activity;
		this.eventList = eventList;
		this.uiViewListener = uiViewListener;

		Log.d(TAG, "EventCalendar opened");
	}

	/**
	 * Initialization of Dialog
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Create view
		View view = LayoutInflater.from(getContext()).inflate(Utils.getLayoutId(activity, "eventcalendar_popup"), null);

		// Set background transparent
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

		// Set this contents view
		setContentView(view);

		// Landscape mode is decided by whether content_area is present in the inflated layout, not
		// by reading the device orientation; every later mIsLandscape branch follows from this
		// lookup.
		final View contentArea = mContentArea = view.findViewById(Utils.getViewId(activity, "content_area"));
		mIsLandscape = (contentArea != null);

		LinearLayout noListLayout = (LinearLayout)view.findViewById(Utils.getViewId(activity, "no_list_layout"));

		// The empty banner depends only on the list size when the dialog is created; the list view
		// is still set up, with zero rows.
		if(0 == eventList.size()) {	// no data banner view
			noListLayout.setVisibility(View.VISIBLE);
		} else {
			noListLayout.setVisibility(View.GONE);
		}

		// Set list view
		ListView listView = mListView = (ListView) view.findViewById(Utils.getViewId(activity, "list"));

		// The blank header carries no ListData tag, so findView passes over it through its
		// instanceof check.
		if (mIsLandscape) {
			listView.addHeaderView(new View(getContext()));
		}

		// Landscape passes openFirst = true, so the first event starts selected and fills the pane
		// on its first bind; in portrait no row starts expanded.
		listView.setAdapter(mListAdapter = new ListAdapter(getContext(), mIsLandscape));

		// Select close
		view.findViewById(Utils.getViewId(activity, "close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
	}

	/**
	 * Close dialog
	 */
	@Override
	public void dismiss() {
		// The event that is still selected gets its onClose call before the window goes; events
		// deselected earlier were already closed by setSelect.
		ListData listData = mSelectedData;
		if (listData != null) {
			listData.event.onClose();
		}
		super.dismiss();
	}

	/**
	 * Event on attached window
	 */
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Event on detached window
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * List item data class
	 */
	private class ListData {
		/**
		 * Event data
		 */
		Event event = null;

		/**
		 * Item position
		 */
		int pos = -1;
	}

	/**
	 * List view adapter class
	 */
	private class ListAdapter extends BaseAdapter implements View.OnClickListener {
		/**
		 * Inflater
		 */
		private LayoutInflater mLayoutInflater;
		/**
		 * Set by the constructor when the first row is preselected; that row's first bind then
		 * requests details instead of drawing at once, and clears the flag.
		 */
		private boolean mFirstAction = false;
		/**
		 * Set by notifyDataSetChanged in portrait and cleared by the next bind of the selected
		 * row.
		 */
		private boolean mForceUpdate = false;


		/**
		 * List item data
		 */
		private ArrayList<ListData> mData;

		/**
		 * ListAdapter constructor
		 *
		 * @param context App context
		 * @param openFirst It will be open first item when set true.
		 */
		ListAdapter(Context context, boolean openFirst) {
			mLayoutInflater = LayoutInflater.from(context);
			mData = new ArrayList<ListData>();

			// Only the event at index 0 can be preselected, and only when openFirst is true; an
			// empty list leaves mSelectedData null.
			int index = 0;
			// Add all event data
			for (Event event : eventList) {
				ListData data = new ListData();
				data.event = event;
				mData.add(data);
				if (openFirst && index == 0) {
					mSelectedData = data;
					mFirstAction = true;
				}
				index++;
			}
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public ListData getItem(int i) {
			return mData.get(i);
		}

		@Override
		public long getItemId(int i) {
			// Row IDs are the positions themselves.
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows still hold the previous event's state, which is why content
			// visibility, badge, thumbnail and the title's end drawable are assigned on every bind
			// rather than only when present.
			if (convertView == null) {
				int viewId = Utils.getLayoutId(activity, "eventcalendar_popup_list_item");
				convertView = mLayoutInflater.inflate(viewId, parent, false);
			}

			final ListData data = getItem(position);
			// The position is stored on every bind because the thumbnail tag is built from it and
			// loadImage compares against it.
			data.pos = position;

			// Initialize view
			View itemMain = convertView.findViewById(Utils.getViewId(activity, "item_main"));
			View itemContent = convertView.findViewById(Utils.getViewId(activity, "item_content"));

			// Determine item is selected or not
			boolean isSelect = (mSelectedData == data);

			// Set open/close button
			int arrowId = Utils.getViewId(activity, "arrow");
			// Landscape never expands rows or shows the arrow, because details go to mContentArea;
			// portrait expands only the selected row.
			if (mIsLandscape) {
				itemContent.setVisibility(View.GONE);
				convertView.findViewById(arrowId).setVisibility(View.GONE);
			} else {
				itemContent.setVisibility(isSelect ? View.VISIBLE : View.GONE);
				itemContent.setClickable(true);
				convertView.findViewById(arrowId).setVisibility(View.VISIBLE);
			}

			// onClick reads the ListData from item_main's parent, so item_main must be a direct
			// child of convertView, which is tagged on the next line.
			itemMain.setOnClickListener(this);
			itemMain.setSelected(isSelect);
			convertView.setTag(data);

			// Set title
			TextView titleTextView = (TextView) itemMain.findViewById(Utils.getViewId(activity, "text1"));
			if (!mIsLandscape) titleTextView.setSingleLine(true);
			// Backslash-n character pairs in the title become real line breaks; a title holding A,
			// backslash, n, B shows as two lines.
			titleTextView.setText(data.event.getTitle().replace("\\n", "\n"));

			int summaryId = Utils.getViewId(activity, "text2");

			TextView summaryTextView = (TextView) itemMain.findViewById(summaryId);
			setSummaryText(data.event, summaryTextView);

			// Set badge image
			ImageView badgeImageView = (ImageView) itemMain.findViewById(Utils.getViewId(activity, "badge"));
			badgeImageView.setImageDrawable(getBadgeImageDrawable(data.event));

			// Set thumbnail image
			ImageView thumbnailImageView = (ImageView) itemMain.findViewById(Utils.getViewId(activity, "image"));
			thumbnailImageView.setImageDrawable(getDefaultImageDrawable(data.event));
			// set image tag
			thumbnailImageView.setTag(Integer.valueOf(data.pos));
			String url = data.event.getThumbnailImageUrl();
			// A null URL keeps the type's default thumbnail. A cached file is decoded
			// synchronously; otherwise the default stays until the download arrives.
			if(null != url) {
				if(!isExistImage(getImageName(url))) {
					// The thumbnail is tagged with its Integer position, and the bitmap is applied
					// only if the tag still equals that position, so a recycled row now showing
					// another event ignores the late result.
					loadImage(thumbnailImageView, url, data.pos);
				} else {
					thumbnailImageView.setImageBitmap(getImage(getImageName(url)));
				}
			}

			// The end drawable marks something left to claim: a quest whose tasks are complete but
			// whose rewards are not, or a winners event whose reward is not complete. Passing 0
			// clears it on recycled rows.
			boolean hasRedPoint = false;
			// Set red point in list item
			if(data.event.getType() == Event.EventType.QUEST && data.event instanceof QuestEvent) {
				QuestEvent qe = ((QuestEvent) data.event);
				Quest quest = qe.getQuest();
				if (quest != null) {
					hasRedPoint = quest.isQuestComplete() && !quest.isRewardComplete();
				}
			}

			else if(data.event.getType() == Event.EventType.WINNERS && data.event instanceof WinnersEvent) {
				WinnersEvent we = ((WinnersEvent) data.event);
				hasRedPoint = !we.isRewardComplete();
			}

			int viewId = Utils.getDrawableId(activity, "list_thumbnail_badge_exclamationmark");

			titleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					hasRedPoint ? viewId : 0,
					0);

			// Set and open/close button and layout
			if (isSelect) {
				// Only the first bind after construction requests details. The detail is drawn in
				// the callback, and only if this row is still selected, because another row may
				// have been picked meanwhile; the flag is cleared at once, so later binds draw
				// directly.
				if (mFirstAction) { // First Action
					data.event.requestDetail(false, new Event.EventDetailCallback() {

						@Override
						public void onResponse(Error error, Event event) {
							if (null == error && mSelectedData == data) {
								setContentDetailData(mSelectedData.event, mIsLandscape ? mContentArea : itemContent);
							}
						}
					});

					mFirstAction = false;
				} else if (mForceUpdate) { // Force update
					// The forced and ordinary branches both draw from the event's current data
					// straight away; the forced one also clears mForceUpdate.
					setContentDetailData(mSelectedData.event, mIsLandscape ? mContentArea : itemContent);
					mForceUpdate = false;
				} else { // others
					setContentDetailData(mSelectedData.event, mIsLandscape ? mContentArea : itemContent);
				}
			}

			return convertView;
		}

		/**
		 * Calling when item has clicked
		 *
		 * @param v Clicked view
		 */
		@Override
		public void onClick(View v) {
			// item_main's parent is the row root tagged with its ListData in getView; a null tag
			// ends the click with no change.
			final View root = (View) v.getParent();
			Object tag = root.getTag();
			if (tag == null) {
				return;
			}
			final ListData data = (ListData) tag;
			final ListData preData = mSelectedData;

			if (preData != null) {
				// Tapping the open row collapses it and clears the selection in portrait; in
				// landscape it does nothing, so the pane keeps showing that event.
				if (preData == tag) { // Close item when not in landscape mode
					if (!mIsLandscape) {
						View preView = findView(preData);
						if (preView != null) {
							setSelect(preView, false);
						}
						mSelectedData = null;
					}
					return;
				} else {
					// The previous row may have scrolled off screen. In that case findView returns
					// null and the previous event is closed directly.
					View preView = findView(preData);
					if (preView != null) {
						setSelect(preView, false);
					} else {
						preData.event.onClose();
					}
				}
			}

			// The new selection is stored before setSelect, so the detail callback's mSelectedData
			// == data check passes for this row.
			mSelectedData = data;

			// A NEW badge reports the event as read; the event ID must parse as a decimal integer
			// or parseInt throws NumberFormatException.
			if (mSelectedData.event.getBadge().equals("NEW")) {
				EventCalendarController.requestReadEvent(Integer.parseInt(mSelectedData.event.getEventId()));
			}

			setSelect(root, true);

			if (!mIsLandscape) {
				// After 100 ms the row is scrolled so its top meets the list's top padding, over
				// 200 ms, only if it is still selected and on screen; a row top of 340 px with 20
				// px padding scrolls by 320.
				mListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mSelectedData == data) {
							View view = findView(mSelectedData);
							if (view != null) {
								mListView.smoothScrollBy(view.getTop() - mListView.getPaddingTop(), 200);
							}
						}
					}
				}, 100);
			} else if (mContentArea != null) {
				// Landscape resets the pane's scroll, so the newly selected event is shown from
				// the top.
				mContentArea.postDelayed(new Runnable() {
					@Override
					public void run() {
						mContentArea.scrollTo(0, 0);
					}
				}, 100);
			}
		}

		@Override
		public void notifyDataSetChanged() {
			// Equivalent to !mIsLandscape, because & with true keeps the left value.
			mForceUpdate = !mIsLandscape & true;
			super.notifyDataSetChanged();
		}

		/**
		 * Find view from list view
		 *
		 * @param data List item data
		 * @return Return searched view
		 */
		private View findView(ListData data) {
			// Only rows attached to the ListView are searched, matched by ListData identity, so a
			// row scrolled off screen yields null.
			int count = mListView.getChildCount();
			for (int i = 0; i < count; i++) {
				View view = mListView.getChildAt(i);
				Object tag = view.getTag();
				if (tag instanceof ListData) {
					if (data == tag) {
						return view;
					}
				}
			}
			return null;
		}

		/**
		 * Set selected item
		 *
		 * @param view View
		 * @param isSelect Set true if want to select
		 * @return Return the requested selection state, or false if the view has no item data
		 */
		private boolean setSelect(View view, boolean isSelect) {
			Object tag = view.getTag();
			if (tag instanceof ListData) {
				final ListData data = (ListData) tag;

				// The selected look changes at once, but item_content is hidden even when
				// selecting; setSelect's detail callback shows it once the details arrive.
				view.findViewById(Utils.getViewId(activity, "item_main")).setSelected(isSelect);
				if (!mIsLandscape) {
					view.findViewById(Utils.getViewId(activity, "item_content")).setVisibility(View.GONE);
				}

				if(isSelect) {
					// The reply looks the row up again through findView rather than using the
					// passed view, since the row may have been recycled or scrolled away
					// meanwhile. Nothing is drawn if the row is gone; if the selection moved, the
					// portrait content stays hidden.
					data.event.requestDetail(true, new Event.EventDetailCallback() {

						@Override
						public void onResponse(Error error, Event event) {

							if(null == error) {
								boolean isSelected = (mSelectedData == data);
								View view = findView(data);

								if (view != null) {
									// itemContent
									int viewId = Utils.getViewId(activity, "item_content");
									if (!mIsLandscape) view.findViewById(viewId).setVisibility(isSelected ? View.VISIBLE : View.GONE);

									if (isSelected) {
										setContentDetailData(mSelectedData.event, mIsLandscape ? mContentArea : view.findViewById(viewId));
									}
								}
							}
						}
					});
				} else {
					// A deselected event is told it was closed.
					if(null != data) {
						data.event.onClose();
					}
				}
				return isSelect;
			}
			return false;
		}

		/**
		 * Get drawable of badge image
		 *
		 * @param event Event data
		 * @return Return drawable of badge
		 */
		private Drawable getBadgeImageDrawable(Event event) {
			// An ID of 0 or below means no badge, and the null result clears any badge left on a
			// recycled row.
			int id = getBadgeImageId(event);
			if (id > 0) {
				// Get drawable object
				return getContext().getResources().getDrawable(id);
			}
			return null;
		}
		/**
		 * Get drawable ID of image
		 *
		 * @param event Event data
		 * @return Return ID of drawable image
		 */
		private int getBadgeImageId(Event event) {
			// Badge strings are compared exactly and case-sensitively; any other value gives 0.
			return event.getBadge().equals("HOT") ? Utils.getDrawableId(activity, "list_thumbnail_badge_hot")
					: event.getBadge().equals("NEW") ? Utils.getDrawableId(activity, "list_thumbnail_badge_new")
					: event.getBadge().equals("END") ? Utils.getDrawableId(activity, "list_thumbnail_badge_end")
					: 0;
		}

		/**
		 * Get drawable object of default thumbnail image
		 *
		 * @param event Event data
		 * @return Return drawable of thumbnail image
		 */
		private Drawable getDefaultImageDrawable(Event event) {
			int id = getDefaultImageId(event);
			if(id > 0) {
				return getContext().getResources().getDrawable(id);
			}
			return null;
		}

		/**
		 * Get image ID from event data
		 *
		 * @param event Event data
		 * @return Return image ID
		 */
		private int getDefaultImageId(Event event) {
			// Types not named here fall back to the generic thumbnail.
			return event.getType() == Event.EventType.WINNERS ? Utils.getDrawableId(activity, "list_thumbnail_win")
					: event.getType() == Event.EventType.QUEST ? Utils.getDrawableId(activity, "list_thumbnail_quest")
					: event.getType() == Event.EventType.NOTICE ? Utils.getDrawableId(activity, "list_thumbnail_notice")
					: Utils.getDrawableId(activity, "list_thumbnail_other");
		}

		/**
		 * Return epoch time from {@param format}
		 *
		 * @param format String date
		 * @param useUserTimeZone Keep the default time zone when true
		 * @return Return epoch time
		 */
		private long getEventDate(String format, boolean useUserTimeZone) {

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
			if (!useUserTimeZone) {
				df.setTimeZone(TimeZone.getTimeZone(Util.getTimeZone()));
			}

			Date newDate = null;
			try {
				newDate = df.parse(format);
			} catch (ParseException e) {
				e.printStackTrace();
				// The exception is rethrown unchecked as IllegalArgumentException, which
				// setSummaryText catches to blank the summary.
				throw new IllegalArgumentException(e);
			}

			return newDate.getTime();
		}

		/**
		 * Set summary for item
		 *
		 * @param event Event data
		 * @param summaryTextView TextView instance
		 */
		private void setSummaryText(Event event, TextView summaryTextView) {
			// Stays null, and the text view is cleared, unless both dates are present, non-empty
			// and parseable. The watch icon is also reset first, so a recycled view does not keep it.
			String summaryText = null;

			summaryTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			Resources res = getContext().getResources();
			Drawable drawable = res.getDrawable(Utils.getDrawableId(activity, "eventcalendar_list_item_watch"));

			if(null != event.getEventStartDate() && null != event.getEventEndDate() && !event.getEventStartDate().isEmpty() && !event.getEventEndDate().isEmpty()) {
				long start, end;
				try {
					start = getEventDate(event.getEventStartDate(), event.getUseUserTimeZone());
					end = getEventDate(event.getEventEndDate(), event.getUseUserTimeZone());
				} catch (IllegalArgumentException e) {
					summaryTextView.setText(null);
					return;
				}
				// Branch order sets precedence: ended, then not started, then custom end text,
				// then the computed countdown. current equal to start or end counts as running;
				// current == end gives a 0 difference, shown through the hour format as 0 hours 0
				// minutes.
				long current = Utils.getCurrentTimeMillis();
				if(current > end) {	// ended
					if(!TextUtils.isEmpty(event.getClosedTitle())) {
						summaryText = event.getClosedTitle();
					} else {
						int strId = Utils.getStringId(activity, "event_popup_ended");
						summaryText = res.getString(strId);
					}
				} else if(start > current) {	// not yet
					long diffStartDate = start - current;
					// Over one day the text shows whole days and leftover hours: 90,000,000 ms
					// gives 1 day and 3,600,000 / 3,600,000 = 1 hour. Exactly 86,400,000 ms goes
					// to the hour branch as 24 hours 0 minutes.
					if(diffStartDate > 86400000L) {
						int day = (int)(diffStartDate/86400000L);
						int hour = (int)((diffStartDate % 86400000L)/3600000L);
						int strId = Utils.getStringId(activity, "event_popup_start_day");
						summaryText = String.format(Locale.US, res.getString(strId), day, hour);
					} else {
						// Dividing by 60 and then by 60,000 for hours, or by 1,000 and modulo 60
						// for minutes, equals ms / 3,600,000 and (ms / 60,000) % 60. For 5,400,000
						// ms the value becomes 90,000, giving hour 1 and minute 30.
						diffStartDate /= 60L;
						int hour = (int)((diffStartDate/60L)/1000L);
						int minute = (int)((diffStartDate/1000L) % 60L);
						int strId = Utils.getStringId(activity, "event_popup_start_hour");
						summaryText = String.format(Locale.US, res.getString(strId), hour, minute);
					}

					// The watch icon appears only with a computed countdown, never with the ended
					// text or the custom end text.
					summaryTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				} else if(!TextUtils.isEmpty(event.getEndDateText())) {	// custom text
					summaryText = event.getEndDateText();
				} else {	// in progress
					long diffEndDate = end - current;
					// Same day and hour split as the start countdown, measured to the end date
					// instead.
					if(diffEndDate > 86400000L) {
						int day = (int)(diffEndDate/86400000L);
						int hour = (int)((diffEndDate % 86400000L)/3600000L);
						int strId = Utils.getStringId(activity, "event_popup_remain_day");
						summaryText = String.format(Locale.US, res.getString(strId), day, hour);
					} else {
						diffEndDate /= 60L;
						int hour = (int)((diffEndDate/60L)/1000L);
						int minute = (int)((diffEndDate/1000L) % 60L);
						int strId = Utils.getStringId(activity, "event_popup_remain_hour");
						summaryText = String.format(Locale.US, res.getString(strId), hour, minute);
					}

					summaryTextView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
				}
			}
			// A null summaryText clears the view, which covers missing or empty dates.
			summaryTextView.setText(summaryText);
		}

		/**
		 * Send deep-link
		 *
		 * @param url Deep-link
		 */
		private void sendDeepLink(Uri url) {
			// Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK,
			// because it is not an activity.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(url);
			activity.getApplicationContext().startActivity(intent);
		}

		/**
		 * Set detail data for item
		 *
		 * @param event Event data
		 * @param view Target view
		 */
		private void setContentDetailData(final Event event, View view) {
			// Draws into whichever container holds the detail views: item_content in portrait or
			// mContentArea in landscape, found by the same IDs in both. It runs again on each
			// redraw of the same container, so each view is reset rather than assumed fresh.
			Resources res = getContext().getResources();
			// Set content title
			String title = event.getTitle().replace("\\n", "\n");
			TextView titleTextView = (TextView) view.findViewById(Utils.getViewId(activity, "content_title"));
			titleTextView.setText(title);

			// Set content summary
			TextView summaryTextView = (TextView) view.findViewById(Utils.getViewId(activity, "content_summary"));
			summaryTextView.setEnabled(false);
			setSummaryText(event, summaryTextView);

			// Get content area
			TextView contentTextView = (TextView) view.findViewById(Utils.getViewId(activity, "content_text"));
			ImageView contentImageView = (ImageView) view.findViewById(Utils.getViewId(activity, "content_image"));
			if(event.getContentType() == Event.ContentType.IMAGE) {	// Display image
				contentTextView.setVisibility(View.GONE);
				contentImageView.setVisibility(View.VISIBLE);

				// init
				contentImageView.setImageDrawable(null);
				contentTextView.setText(null);

				// set view
				// Load link for image file
				String url = event.getContentImageUrl();
				// The URL tag means loadImage, called with pos -1, applies the bitmap only while
				// this view is still tagged with the same URL.
				contentImageView.setTag(url);
				if(!isExistImage(getImageName(url))) {
					loadImage(contentImageView, url, -1);
				} else {
					contentImageView.setImageBitmap(getImage(getImageName(url)));
				}
			} else {	// Display text
				contentTextView.setVisibility(View.VISIBLE);
				contentImageView.setVisibility(View.GONE);

				// init
				contentImageView.setImageDrawable(null);

				// set view
				contentTextView.setText(event.getContent());
			}

			// Set button
			final Button button = (Button) view.findViewById(Utils.getViewId(activity, "content_button"));
			// With NONE the button is only hidden; its earlier text and listener are left in
			// place.
			if(event.getButtonType() == Event.ButtonType.NONE) {
				button.setVisibility(View.GONE);
			} else {
				button.setText(event.getButtonText());
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// onLink runs first for every button type, before the type-specific
						// action.
						event.onLink();
						if(event.getButtonType() == Event.ButtonType.URL) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(event.getButtonTargetLink()));
							// URL targets open from the dialog's context as given; DEEPLINK
							// targets go through sendDeepLink and are skipped when empty.
							getContext().startActivity(intent);
						} else if(event.getButtonType() == Event.ButtonType.DEEPLINK) {
							if(!TextUtils.isEmpty(event.getButtonTargetLink())) {
								sendDeepLink(Uri.parse(event.getButtonTargetLink()));
							}
						} else if(event.getButtonType() == Event.ButtonType.GAME_START) {
							// GAME_START passes the target link as the package to run or install,
							// together with the session's gameInfoUrl; the completion runnable
							// does nothing.
							String gameInfoUrl = SessionImpl.getInstance().getUrl("gameInfoUrl");
							String moimPkg = event.getButtonTargetLink();

							DialogUtility.showRunorInstallGame(activity, gameInfoUrl, moimPkg, 0, new Runnable() {
								@Override
								public void run() {
								}
							});
						}
					}
				});
				button.setVisibility(View.VISIBLE);
			}

			// Clear and load list view
			Event.EventType eventType = event.getType();
			// Only quest and winners events get the reward list and claim-all button; the |
			// evaluates both comparisons.
			boolean isListVisible =
				      (eventType == Event.EventType.QUEST)
					| (eventType == Event.EventType.WINNERS)
					;

			LinearLayout rewardListLayout = (LinearLayout) view.findViewById(Utils.getViewId(activity, "reward_layout"));
			// Rows from the previous draw are removed first, because this method redraws the same
			// container each time.
			rewardListLayout.removeAllViews();
			final Button rewardButton = (Button) view.findViewById(Utils.getViewId(activity, "reward_button"));
			rewardListLayout.setVisibility(isListVisible ? View.VISIBLE : View.GONE);
			rewardButton.setVisibility(isListVisible ? View.VISIBLE : View.GONE);
			if(isListVisible) {
				if(eventType == Event.EventType.QUEST && event instanceof QuestEvent) {
					QuestEvent questEvent = ((QuestEvent)event);
					Quest quest = questEvent.getQuest();

					if(null != quest) {
						final List<QuestTask> questTaskList = quest.getQuestTaskList();
						final List<Reward> rewardList = quest.getRewardList();
						// Rows are built only when tasks and rewards are both non-empty and equal
						// in length, pairing task i with reward i; otherwise the list stays empty.
						if (questTaskList != null && rewardList != null && questTaskList.size() > 0 && questTaskList.size() == rewardList.size()) {
							int count = questTaskList.size();
							for (int i = 0; i < count; i++) {
								int layout = Utils.getLayoutId(activity, "eventcalendar_popup_content_item");
								View rewardItemLayout = mLayoutInflater.inflate(layout, rewardListLayout, false);
								final QuestTask questTask = questTaskList.get(i);
								final Reward reward = rewardList.get(i);

								TextView rewardQuestTitle = (TextView) rewardItemLayout.findViewById(Utils.getViewId(activity, "title_quest"));
								// The quest line shows progress; a task titled Login with current
								// count 2 of 5 reads "Login (2/5)".
								rewardQuestTitle.setText(questTask.getTitle() + " (" + questTask.getCurrentCount() + "/" + questTask.getCompleteCount() + ")");

								TextView rewardRewardTitle = (TextView) rewardItemLayout.findViewById(Utils.getViewId(activity, "title_reward"));
								rewardRewardTitle.setText(reward.getTitle());

								final Button takeItButton = (Button) rewardItemLayout.findViewById(Utils.getViewId(activity, "btn_takeit"));
								final Button receivedButton = (Button) rewardItemLayout.findViewById(Utils.getViewId(activity, "btn_received"));
								// Complete and unclaimed gives an enabled claim button; complete
								// and claimed shows the disabled received button; an incomplete
								// task shows a disabled claim button. INVISIBLE keeps the hidden
								// button's space in the layout.
								if(questTask.isComplete() && !reward.isReceived()) {	// Receivable
									takeItButton.setVisibility(View.VISIBLE);
									receivedButton.setVisibility(View.INVISIBLE);
									takeItButton.setEnabled(true);
									takeItButton.setText(res.getString(Utils.getStringId(activity, "event_popup_claim")));
									takeItButton.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											List<String> keys = new ArrayList<String>();
											keys.add(reward.getCode());
											// Only this reward's code is claimed. On success
											// notifyDataSetChanged rebinds the rows, and the
											// selected row's bind redraws this detail from the
											// event's current data.
											event.requestReward(keys, new Event.OnRewardCallback() {
												@Override
												public void onResponse(Error error) {
													// The rows show the claimed reward as received.
													if (error == null) notifyDataSetChanged();
												}
											});
										}
									});
								} else if(questTask.isComplete() && reward.isReceived()) {	// Already received
									takeItButton.setVisibility(View.INVISIBLE);
									receivedButton.setVisibility(View.VISIBLE);
									receivedButton.setEnabled(false);
									receivedButton.setText(res.getString(Utils.getStringId(activity, "event_popup_reward")));
								} else {	// Unreceivable
									takeItButton.setVisibility(View.VISIBLE);
									receivedButton.setVisibility(View.INVISIBLE);
									takeItButton.setEnabled(false);
									takeItButton.setText(res.getString(Utils.getStringId(activity, "event_popup_claim")));
								}

								rewardListLayout.addView(rewardItemLayout);

								String url = reward.getThumbnailImageUrl();
								if(null != url) {
									int id = Utils.getViewId(activity, "image");
									if(!isExistImage(getImageName(url))) {
										// Reward rows are freshly inflated with no image tag, so
										// loadImage with pos -1 applies the bitmap when it
										// arrives.
										loadImage((ImageView)rewardItemLayout.findViewById(id), url, -1);
									} else {
										((ImageView)rewardItemLayout.findViewById(id)).setImageBitmap(getImage(getImageName(url)));
									}
								}
							}
						}

						// Display all button if quest count is 2 or more
						if (questTaskList != null && questTaskList.size() > 1) {
							// Claim-all also hides once the quest and its rewards are both
							// complete.
							rewardButton.setVisibility(quest.isQuestComplete() && quest.isRewardComplete() ? View.GONE : View.VISIBLE);
						} else {
							rewardButton.setVisibility(View.GONE);
						}
					} else {
						rewardButton.setVisibility(View.GONE);
					}
				} else if(eventType == Event.EventType.WINNERS && event instanceof WinnersEvent) {
					WinnersEvent winnersEvent = ((WinnersEvent)event);

					final List<Reward> rewardList = winnersEvent.getRewardList();
					if(rewardList != null && rewardList.size() > 0) {
						// Winners events list every reward without a quest line.
						for(final Reward r : rewardList) {
							int layout = Utils.getLayoutId(activity, "eventcalendar_popup_content_item");
							View rewardItemLayout = mLayoutInflater.inflate(layout, rewardListLayout, false);

							((TextView)rewardItemLayout.findViewById(Utils.getViewId(activity, "title_quest"))).setVisibility(View.GONE);	// Hide quest title
							((TextView)rewardItemLayout.findViewById(Utils.getViewId(activity, "title_reward"))).setText(r.getTitle());

							final Button takeItButton = (Button) rewardItemLayout.findViewById(Utils.getViewId(activity, "btn_takeit"));
							final Button receivedButton = (Button) rewardItemLayout.findViewById(Utils.getViewId(activity, "btn_received"));
							// A winners reward is claimable whenever it is not yet received.
							if(!r.isReceived()) {
								takeItButton.setVisibility(View.VISIBLE);
								receivedButton.setVisibility(View.INVISIBLE);
								takeItButton.setEnabled(true);
								takeItButton.setText(res.getString(Utils.getStringId(activity, "event_popup_claim")));
								takeItButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										List<String> keys = new ArrayList<String>();
										keys.add(r.getCode());
										event.requestReward(keys, new Event.OnRewardCallback() {
											@Override
											public void onResponse(Error error) {
												if (error == null) notifyDataSetChanged();
											}
										});
									}
								});
							} else {
								takeItButton.setVisibility(View.INVISIBLE);
								receivedButton.setVisibility(View.VISIBLE);
								receivedButton.setEnabled(false);
								receivedButton.setText(res.getString(Utils.getStringId(activity, "event_popup_reward")));
							}

							rewardListLayout.addView(rewardItemLayout);
							String url = r.getThumbnailImageUrl();
							if(null != url) {
								int id = Utils.getViewId(activity, "image");
								if(!isExistImage(getImageName(url))) {
									loadImage((ImageView)rewardItemLayout.findViewById(id), url, -1);
								} else {
									((ImageView)rewardItemLayout.findViewById(id)).setImageBitmap(getImage(getImageName(url)));
								}
							}
						}
					}

					// Display all button if reward count is 2 or more
					if(rewardList != null && rewardList.size() > 1) {
						// Claim-all is shown only for two or more rewards, and only while the
						// winners reward is not complete.
						rewardButton.setVisibility(winnersEvent.isRewardComplete() ? View.GONE : View.VISIBLE);
					} else {
						rewardButton.setVisibility(View.GONE);
					}
				}

				// The claim-all listener is attached whenever the reward list is visible, even
				// when the button is hidden.
				rewardButton.setText(res.getString(Utils.getStringId(activity, "event_popup_claim_all")));
				rewardButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A null key list is passed for claim-all; on success the button hides at
						// once and the rows are rebound.
						event.requestReward(null, new Event.OnRewardCallback() {
							@Override
							public void onResponse(Error error) {
								if(error == null) {
									rewardButton.setVisibility(View.GONE);
									notifyDataSetChanged();
								}
							}
						});
					}
				});
			}
		}


		/**
		 * Downloads a bitmap and applies it on the main thread. pos -1 means apply when the view
		 * has no tag or is tagged with this URL; any other pos must match the view's tag. The bitmap is cached to file
		 * even when it is not applied.
		 */
		private void loadImage(final ImageView view, final String url, final int pos) {
			HttpAsyncTask task = new HttpAsyncTask(url, "GET");
			task.executeBitmap(new HttpAsyncTask.HttpAsyncTaskBitmapListener() {
				@Override
				public void onReceive(Result result, final Bitmap bitmap) {
					// The result is posted to the main looper, so views are touched only on the UI
					// thread, whatever thread the listener runs on.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A null bitmap leaves both the view and the cache untouched.
							if(null != bitmap) {
								Object tag = view.getTag();

								// An Integer tag matches only the same boxed position, so a
								// thumbnail tagged 3 takes only a pos 3 download; a URL-tagged
								// content image takes only a pos -1 download with an equal URL.
								if((pos == -1 && (tag == null || tag.equals(url))) || (tag != null && tag.equals(pos))) {
									view.setImageBitmap(bitmap);
								}
								// The save runs on the main thread, after any apply, and is keyed
								// by the URL's last segment.
								saveBitmapToFile(bitmap, getImageName(url));
							}
						}
					});
				}
			});
		}

		private String getImageName(String url) {
			// The cache name is the text after the last slash, so img/events/a.png gives a.png;
			// URLs with the same last segment share one file.
			String[] paths = url.split("/");
			return paths[paths.length-1];
		}

		private boolean isExistImage(String filename) {
			// if file is exist
			Context context = activity.getApplicationContext();
			// The app's files directory, the same place getImage reads and saveBitmapToFile
			// writes.
			File file = new File(context.getFilesDir(), filename);
			return file.exists();
		}

		private Bitmap getImage(String str) {
			String filePath = activity.getApplicationContext().getFilesDir() + "/" + str;
			// decodeFile returns null when the file cannot be decoded, and setImageBitmap(null)
			// then leaves the view empty.
			return BitmapFactory.decodeFile(filePath);
		}

		// saving (network image)
		private void saveBitmapToFile(Bitmap bitmap, String filename) {
			// if file is exist
			if(true == isExistImage(filename)) {
				// An existing file is never overwritten, so the first bitmap saved under a name is
				// kept.
				return;
			}

			Context context = activity.getApplicationContext();
			File file = new File(context.getFilesDir(), filename);

			ByteArrayOutputStream baos = new  ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			byte[] data = baos.toByteArray();

			FileOutputStream outStream = null;

			try {
				file.createNewFile();
				outStream = new FileOutputStream(file);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Write only when the stream could be opened
				if (outStream != null) {
					try {
						outStream.write(data);
						outStream.flush();
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
						try {
							outStream.close();
						} catch (IOException ignored) {
						}
						// A failed write closes the stream and deletes the partial file, so
						// isExistImage will not later report it as cached.
						file.delete();
					}
				}
			}
		}
	}
}
