/*
 * Receives SMS broadcasts and looks in each message body for the first stand-alone six-digit
 * number. Any number found is passed to the single listener set through
 * setOnReceivedMessageListener. A message without such a number, or one arriving while no listener
 * is set, is dropped.
 */
package app.zalrebex.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 收到短信时取出其中的6位数字验证码，交给监听者 */
public class SMSBroadcastReceiver extends BroadcastReceiver {

	/**
	 * The lookarounds reject a digit on either side. So 您的验证码是482913 yields 482913, while a
	 * ten-digit run yields no match, since every six-digit window in it touches another digit.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{6}(?!\\d)");
	private MessageListener mMessageListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		for (SmsMessage message : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
			Matcher matcher = CODE.matcher(message.getMessageBody());
			// Each message in the intent is checked on its own, so a broadcast carrying several
			// messages can call the listener more than once.
			if (matcher.find() && mMessageListener != null) {
				mMessageListener.onReceived(matcher.group());
			}
		}
	}

	public interface MessageListener {
		public void onReceived(String message);
	}

	public void setOnReceivedMessageListener(MessageListener messageListener) {
		this.mMessageListener = messageListener;
	}
}
