package com.zalvovan.plugin;

import android.os.Bundle;

import com.zalvovan.UIView;

/**
 * Messages between kits: a request goes to the ITransfer kit named by its receiver, which answers
 * with a message of its own (requestCode kept, resultCode and resultData set).
 */
public class Transfer {
    public static final int SUCCESS = 0;
    /** The message is null or names no receiver. */
    public static final int INVALID_MESSAGE = 1;
    /** No kit of the receiver's name is in the SDK. */
    public static final int NO_RECEIVER = 2;

    public static class TransferMessage {
        public String sender;
        public String receiver;
        public String action;
        public int requestCode;
        public int resultCode;
        public Bundle requestParams;
        public Bundle resultData;

        @Override
        public String toString() {
            return "TransferMessage{sender=" + sender + ", receiver=" + receiver + ", action=" + action
                    + ", requestCode=" + requestCode + ", resultCode=" + resultCode
                    + ", requestParams=" + requestParams + ", resultData=" + resultData + "}";
        }
    }

    /** Hands the message to its receiver: SUCCESS, INVALID_MESSAGE or NO_RECEIVER. */
    public static int send(TransferMessage message) {
        return UIView.transfer(message);
    }
}
