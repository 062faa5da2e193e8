/*
 * Inflates a content layout into itself at construction and keeps its text view and voice-command
 * section. setTextContent shows a string resource by id, and setHide makes the voice-command
 * section visible. The only constructor takes an AttributeSet, so the view is built from XML.
 */
package com.ellaza.android.trybuynavi.option.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ellaza.android.trybuynavi.R;

public class OptionDisclaimerAndVoiceCommandsView extends LinearLayout {
	
	private TextView txt_content;
	private LinearLayout lv =null;
	
    public OptionDisclaimerAndVoiceCommandsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.option_disclaimer_voice_commands_contents, this, true);
        txt_content = (TextView) findViewById(R.id.txt_option_disclaimer_voice_commands);
        lv = (LinearLayout)findViewById(R.id.voice_commands_option);
    }
	
	public void setTextContent(int text){
			txt_content.setText(text);
	}
	public void setHide() {
		// Sets the section VISIBLE; the event class calls this for the voice-command page.
		lv.setVisibility(VISIBLE);
	}
	public enum CONTENT_TYPE {
		disclaimer,
		voice_commands;
	}
	
}
