/*
 * Receives SMS broadcasts and decodes each PDU in the intent into an SmsMessage, then logs its
 * fields. Messages whose originating address was registered through addCatchSender are passed to
 * the listener given to the constructor. Senders must be added before a message arrives; with none
 * registered, nothing is forwarded.
 */
package net.zalvovan.m.billing.raven.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SmsReceiver extends BroadcastReceiver
{
	final static String TAG = "SmsReceiver";
	final static String ACTION = "android.provider.Telephony.SMS_RECEIVED";
	
	private SmsReceiverListener mListener;
	/**
	 * Compared by exact string equality against getOriginatingAddress, so a number written in
	 * another format will not match. Duplicate entries are allowed and change nothing.
	 */
	private List<String> mSender = new ArrayList<String>();
	
	public SmsReceiver(SmsReceiverListener listener)
	{
		this.mListener = listener;
	}
	
	public void addCatchSender(String sender)
	{
		mSender.add(sender);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{

		// Any action other than SMS_RECEIVED stops at this check.
		if( intent.getAction().equals(ACTION) )
		{
			Bundle bundle = intent.getExtras();
			
			if( null != bundle )
			{
				// Each entry of the pdus extra is a raw PDU byte array. A multi-part message
				// arrives as several entries, and each part is checked and forwarded on its own.
				Object pdusObj[] = (Object[])bundle.get("pdus");
				if( null != pdusObj )
				{
					SmsMessage smsMessages[] = new SmsMessage[pdusObj.length];
					for(int i=0; i<pdusObj.length; i++)
					{
						smsMessages[i] = SmsMessage.createFromPdu((byte[])pdusObj[i]);
						Log.e(TAG, "NEW SMS " + i + "th");
						Log.e(TAG, "DisplayOriginatingAddress : " + smsMessages[i].getDisplayOriginatingAddress());
						Log.e(TAG, "DisplayMessageBody : " + smsMessages[i].getDisplayMessageBody());
						Log.e(TAG, "EmailBody : " + smsMessages[i].getEmailBody());
						Log.e(TAG, "EmailFrom : " + smsMessages[i].getEmailFrom());
						Log.e(TAG, "OriginatingAddress : " + smsMessages[i].getOriginatingAddress());
						Log.e(TAG, "MessageBody : " + smsMessages[i].getOriginatingAddress());
						Log.e(TAG, "ServiceCenterAddress : " + smsMessages[i].getServiceCenterAddress());
						Log.e(TAG, "TimestampMillis : " + smsMessages[i].getTimestampMillis());
						
						if( mSender.size() > 0 && true == mSender.contains(smsMessages[i].getOriginatingAddress()) )
						{
							mListener.onReceive(smsMessages[i].getOriginatingAddress(), smsMessages[i].getOriginatingAddress());
						}
					}
				}
			}
		}
		
	}
}
