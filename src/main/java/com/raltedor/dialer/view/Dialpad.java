package com.raltedor.dialer.view;

import android.content.Context;
import android.media.ToneGenerator;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * The dialer's keypad: 0-9, * and # give their key codes with their DTMF tones; +, backspace,
 * clear, new contact and call give their key code or button id with tone -1.
 */
public class Dialpad extends LinearLayout implements View.OnClickListener {
	private static final String DIGITS = "123456789*0#";
	private DialpadListener listener;

	public Dialpad(Context context, AttributeSet attrs) {
		this(context, attrs, true);
	}

	Dialpad(Context context, AttributeSet attrs, boolean withDialKeys) {
		super(context, attrs);
		setOrientation(VERTICAL);
		for (char key : DIGITS.toCharArray()) {
			if (key == '*')
				addKey("*", KeyEvent.KEYCODE_STAR, ToneGenerator.TONE_DTMF_S);
			else if (key == '#')
				addKey("#", KeyEvent.KEYCODE_POUND, ToneGenerator.TONE_DTMF_P);
			else
				addKey(String.valueOf(key), KeyEvent.KEYCODE_0 + key - '0', ToneGenerator.TONE_DTMF_0 + key - '0');
		}
		if (withDialKeys) {
			addKey("+", KeyEvent.KEYCODE_PLUS, -1);
			addKey("Del", -110324, -1);
			addKey("Clear", -110323, -1);
			addKey("New", -1324, -1);
			addKey("Call", -15624, -1);
		}
	}

	/** Adds a key to the last row, starting a new row every three keys. */
	private void addKey(String label, int buttonId, int toneId) {
		LinearLayout row = (LinearLayout) getChildAt(getChildCount() - 1);
		if (row == null || row.getChildCount() == 3) {
			row = new LinearLayout(getContext());
			addView(row);
		}
		Button key = new Button(getContext());
		key.setText(label);
		key.setTag(new int[] { buttonId, toneId });
		key.setOnClickListener(this);
		row.addView(key, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public void setOnDialpadKeyListener(DialpadListener l) {
		listener = l;
	}

	@Override
	public void onClick(View v) {
		int[] key = (int[]) v.getTag();
		if (listener != null)
			listener.onClick(key[0], key[1]);
	}
}
