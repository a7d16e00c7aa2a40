/*
 * One-method callback taking a boolean succeed, a String voicePath and an int during.
 */
package com.valdavex.interfaces;

public interface VoiceInterface {

    public void operation(boolean succeed, String voicePath, int during);

}
