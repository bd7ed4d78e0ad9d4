// Stand-in for the Telegram messenger's message input: the field names of the translate API's answer.
package org.telegram.ui.Components;

public class ChatActivityEnterView {

    public static final String TAG_TRANSLATE = "translatedText";
    public static final String TAG_DETECTER = "detectedSourceLanguage";
}
