package com.zalvovan.tas;

/**
 * The caller's listener for the TAS expansion's messages. TasSdk hands it to the loaded expansion as
 * an Object and calls no member of it itself.
 */
public interface OnMessageListener {
}
