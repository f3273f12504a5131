/*
 * A dial pad built on an inflated layout. Twelve key buttons, found by id or by tag, each play
 * their DTMF tone and append a digit or symbol to a shared StringBuffer, and optional backspace
 * and clear buttons remove text. Most changes end in updateDisplay, which writes the buffer to the
 * display TextView and then tells the listener. A long press on backspace deletes one character at
 * once, queues more deletes and a full clear on a Handler, and cancels them when the finger lifts.
 * The constructors set up the shared tone player, and detaching from the window releases it.
 */
package com.evdalix.ekinglink.widget.dialkeyboard;

import android.content.Context;
import android.media.ToneGenerator;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdalix.ekinglink.base.Logger2;
import com.evdalix.ekinglink.widget.DialNumberUtils;

/**
 * 拨号盘软键盘
 * 
 */
public class XSWDialKeyboard extends XSWDynamicAddLayout {
	@SuppressWarnings("unused")
	private final String TAG = "XSPDialKeyboard";

	/**
	 * This constructor leaves inflatedView null, so the id and tag lookups below, which search
	 * inflatedView, depend on the three-argument constructor.
	 */
	public XSWDialKeyboard(Context context) {
		super(context);
		DtmfTonePlayer.init(context);
	}

	public XSWDialKeyboard(Context context, int layoutId, ViewGroup root) {
		super(context, layoutId, root);
		DtmfTonePlayer.init(context);
	}

	/**
	 * Exactly twelve ids are required, read by index as 0–9, then star, then hash; any other
	 * length is only logged, and the existing bindings stay as they were.
	 */
	public void setKeyIds(int[] keyIds) {
		if (keyIds == null || 12 != keyIds.length) {
			Logger2.debug("setKeyIds invalid keyIds");
			return;
		}
		bindKeyButtons(keyIds);
		bindKeyListeners();
	}

	/**
	 * Same twelve-entry order as setKeyIds, but buttons are found by view tag instead of id.
	 */
	public void setKeyTags(Object[] keyTags) {
		if (keyTags == null || 12 != keyTags.length) {
			Logger2.debug("setKeyTags invalid keyTags");
			return;
		}
		bindKeyButtonsByTag(keyTags);
		bindKeyListeners();
	}

	/**
	 * 作用：设置显示区域的TextView，并清空已输入的内容
	 * 
	 * @param textView
	 */
	public void setDisplayKeyboardInputTextView(TextView textView) {
		// The buffer is emptied without updateDisplay, so the new TextView and the listener see
		// nothing until the next change.
		if (!TextUtils.isEmpty(inputText)) {
			inputText.delete(0, inputText.length());
		}
		this.displayTextView = textView;
	}

	/**
	 * 绑定显示的TextView
	 * 
	 * @param displayTextViewId
	 */
	public View bindDisplayTextView(int displayTextViewId) {
		if (!TextUtils.isEmpty(inputText)) {
			inputText.delete(0, inputText.length());
		}
		displayTextView = (TextView) inflatedView.findViewById(displayTextViewId);
		return displayTextView;
	}

	/**
	 * 退格键
	 * 
	 * @param backspaceButton
	 */
	public void setBackspaceImageButton(ImageButton backspaceButton) {
		this.backspaceButton = backspaceButton;
		bindBackspaceListeners();
	}

	/**
	 * 根据tag绑定退格键
	 * 
	 * @param backspaceButtonTag
	 */
	public ImageButton bindBackspaceButtonByTag(Object backspaceButtonTag) {
		backspaceButton = (ImageButton) inflatedView.findViewWithTag(backspaceButtonTag);
		bindBackspaceListeners();
		return backspaceButton;
	}

	/**
	 * 绑定清空按钮
	 * 
	 * @param clearButtonTag
	 */
	public ImageButton bindClearButtonByTag(Object clearButtonTag) {
		clearButton = (ImageButton) inflatedView.findViewWithTag(clearButtonTag);
		bindClearListener();
		return clearButton;

	}

	/**
	 * 清空按钮
	 * 
	 * @param contentView
	 * @param clearImageButtonId
	 */
	public ImageButton bindClearButton(View contentView, int clearImageButtonId) {
		clearButton = (ImageButton) contentView.findViewById(clearImageButtonId);
		bindClearListener();
		return clearButton;
	}

	/**
	 * 清空显示区域的输入内容
	 */
	public void clearInput() {
		// Creates the buffer if no key has been pressed yet, so later appends and deletes have one
		// to use; updateDisplay then shows empty text and notifies the listener.
		inputText = inputText == null ? new StringBuffer() : inputText.delete(0, inputText.length());
		updateDisplay();
	}

	/**
	 * 添加输入字符串
	 * 
	 * @param text
	 */
	public void setKeyboardInputText(CharSequence text) {
		text = DialNumberUtils.filterDialChars(text);
		// Stays empty on the first input, so a first append trimmed by maxLength still counts as a
		// change.
		String oldText = "";
		if (inputText == null) {
			inputText = new StringBuffer(text);
		} else {
			oldText = inputText.toString();
			inputText.append(text);
		}
		// A maxLength of 0 or less disables the limit. Otherwise the tail is cut off: with
		// maxLength 20 and 20 digits already entered, appending "5" gives 21, the trim restores
		// the same 20, and the method returns without redrawing or notifying.
		if (maxLength > 0 && inputText.length() > maxLength) {
			inputText.delete(maxLength, inputText.length());
			if (oldText.equals(inputText.toString())) {
				return;
			}
		}
		updateDisplay();

	}

	/**
	 * 获取最大键盘字符数
	 * 
	 * @return
	 */
	public int getMaxLenght() {
		return maxLength;
	}

	/**
	 * 设置键盘最大字符数
	 * 
	 * @param maxLength
	 */
	public void setMaxLenght(int maxLength) {
		// Only the next append checks this limit; text that is already longer is not trimmed here.
		this.maxLength = maxLength;
	}

	/**
	 * 输入改变事件
	 * 
	 * @param textChangedListener
	 */
	public void setOnInputTextChangedListener(InputTextChangedListener textChangedListener) {
		this.inputTextChangedListener = textChangedListener;
	}

	@Override
	protected void onDetachedFromWindow() {
		// The generator is static, so this releases it for every keyboard instance; a keyboard
		// built later gets a new one through init.
		DtmfTonePlayer.release();
		super.onDetachedFromWindow();
	}

	/**
	 * 键盘显示区域
	 */
	private TextView displayTextView;
	/**
	 * 退格
	 */
	private ImageButton backspaceButton;
	/**
	 * 清空
	 */
	private ImageButton clearButton;
	/**
	 * 输入的内容
	 */
	private StringBuffer inputText;
	/**
	 * 限制输入最大字符数
	 */
	private int maxLength = 20;
	/**
	 * Bound to the constructing thread's Looper; it runs the delayed deletes and the clear queued
	 * by a backspace long press.
	 */
	private final Handler handler = new Handler();
	/**
	 * 这里监听器，自动处理退格键的单击事件
	 */
	private View.OnClickListener backspaceClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			onBackspaceClick();
		}
	};
	/**
	 * 长按退格键，连续删除字符
	 */
	private OnLongClickListener backspaceLongClickListener = new OnLongClickListener() {
		public boolean onLongClick(View v) {

			// No buffer means nothing was typed, so the long press is not consumed.
			if (inputText == null) {
				return false;
			}
			// Attached on the first long press so that lifting the finger removes any deletes or
			// clear still queued; returning false leaves normal click handling in place.
			bindBackspaceTouchListener();
			// The number of queued steps grows with the length. With 3 characters, one is deleted
			// now and the others at 50 and 100 ms, which empties the buffer. With 4 or more, the
			// deletes at 0, 50 and 100 ms are followed by clearInput at 150 ms, which removes the
			// rest.
			switch (inputText.length()) {
			case 0: {
				// 不做任何操作
				return false;
			}
			case 1: {
				// 删除最后一个字符
				deleteLastChar();
				return true;
			}
			case 2: {
				deleteLastChar();
				scheduleRepeatDelete(50);
				return true;
			}
			case 3: {
				deleteLastChar();
				scheduleRepeatDelete(50);
				scheduleRepeatDelete(100);
				return true;
			}
			default: {
				// 默认4个以上的情况的处理
				deleteLastChar();
				scheduleRepeatDelete(50);
				scheduleRepeatDelete(100);
				scheduleRepeatDelete(150);
				return true;

			}
			}
		}
	};
	/**
	 * 添加0数字
	 */
	private ImageButton key0Button;
	/**
	 * 添加1数字
	 */
	private ImageButton key1Button;
	/**
	 * 添加2数字
	 */
	private ImageButton key2Button;
	/**
	 * 添加3数字
	 */
	private ImageButton key3Button;
	/**
	 * 添加4数字
	 */
	private ImageButton key4Button;
	/**
	 * 添加5数字
	 */
	private ImageButton key5Button;
	/**
	 * 添加6数字
	 */
	private ImageButton key6Button;
	/**
	 * 添加7数字
	 */
	private ImageButton key7Button;
	/**
	 * 添加8数字
	 */
	private ImageButton key8Button;
	/**
	 * 添加9数字
	 */
	private ImageButton key9Button;
	/**
	 * 添加*号
	 */
	private ImageButton starButton;
	/**
	 * 添加#号
	 */
	private ImageButton hashButton;

	private InputTextChangedListener inputTextChangedListener;

	private View.OnClickListener key0ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_0);
			appendText("0");
		}
	};

	/**
	 * Long-pressing 0 appends "+" with no tone; returning true stops the click from also appending
	 * "0".
	 */
	private OnLongClickListener key0LongClickListener = new OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			appendText("+");
			return true;
		}
	};
	private View.OnClickListener key1ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_1);
			appendText("1");
		}
	};
	private View.OnClickListener key2ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_2);
			appendText("2");
		}
	};
	private View.OnClickListener key3ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_3);
			appendText("3");
		}
	};
	private View.OnClickListener key4ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_4);
			appendText("4");
		}
	};
	private View.OnClickListener key5ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_5);
			appendText("5");
		}
	};
	private View.OnClickListener key6ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_6);
			appendText("6");
		}
	};
	private View.OnClickListener key7ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_7);
			appendText("7");
		}
	};
	private View.OnClickListener key8ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_8);
			appendText("8");
		}
	};

	private View.OnClickListener key9ClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_9);
			appendText("9");
		}
	};
	private View.OnClickListener starClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_S);
			appendText("*");
		}
	};
	private View.OnClickListener hashClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			// TONE_DTMF_P and TONE_DTMF_S are ToneGenerator's tones for the pound and star keys.
			DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_P);
			appendText("#");
		}
	};

	public ImageButton getIbStar() {
		return starButton;
	}

	/**
	 * 绑定整个键盘的数字
	 * 
	 * @param keyIds
	 */
	private void bindKeyButtons(int[] keyIds) {
		// The index order must match the caller's array: digits at 0–9, star at 10, hash at 11.
		key0Button = (ImageButton) inflatedView.findViewById(keyIds[0]);
		key1Button = (ImageButton) inflatedView.findViewById(keyIds[1]);
		key2Button = (ImageButton) inflatedView.findViewById(keyIds[2]);
		key3Button = (ImageButton) inflatedView.findViewById(keyIds[3]);
		key4Button = (ImageButton) inflatedView.findViewById(keyIds[4]);
		key5Button = (ImageButton) inflatedView.findViewById(keyIds[5]);
		key6Button = (ImageButton) inflatedView.findViewById(keyIds[6]);
		key7Button = (ImageButton) inflatedView.findViewById(keyIds[7]);
		key8Button = (ImageButton) inflatedView.findViewById(keyIds[8]);
		key9Button = (ImageButton) inflatedView.findViewById(keyIds[9]);
		starButton = (ImageButton) inflatedView.findViewById(keyIds[10]);
		hashButton = (ImageButton) inflatedView.findViewById(keyIds[11]);
	}

	/**
	 * 
	 * 作用：根据tag绑定键盘的数字按钮
	 * 
	 * @param keyTags
	 */
	private void bindKeyButtonsByTag(Object[] keyTags) {
		key0Button = (ImageButton) inflatedView.findViewWithTag(keyTags[0]);
		key1Button = (ImageButton) inflatedView.findViewWithTag(keyTags[1]);
		key2Button = (ImageButton) inflatedView.findViewWithTag(keyTags[2]);
		key3Button = (ImageButton) inflatedView.findViewWithTag(keyTags[3]);
		key4Button = (ImageButton) inflatedView.findViewWithTag(keyTags[4]);
		key5Button = (ImageButton) inflatedView.findViewWithTag(keyTags[5]);
		key6Button = (ImageButton) inflatedView.findViewWithTag(keyTags[6]);
		key7Button = (ImageButton) inflatedView.findViewWithTag(keyTags[7]);
		key8Button = (ImageButton) inflatedView.findViewWithTag(keyTags[8]);
		key9Button = (ImageButton) inflatedView.findViewWithTag(keyTags[9]);
		starButton = (ImageButton) inflatedView.findViewWithTag(keyTags[10]);
		hashButton = (ImageButton) inflatedView.findViewWithTag(keyTags[11]);
	}

	/***
	 * 处理数字的点击事件
	 */
	private void bindKeyListeners() {
		// Only key 0 gets a long-click listener; each of the twelve buttons must have been found,
		// because every one is dereferenced here.
		key0Button.setOnClickListener(key0ClickListener);
		key0Button.setOnLongClickListener(key0LongClickListener);
		key1Button.setOnClickListener(key1ClickListener);
		key2Button.setOnClickListener(key2ClickListener);
		key3Button.setOnClickListener(key3ClickListener);
		key4Button.setOnClickListener(key4ClickListener);
		key5Button.setOnClickListener(key5ClickListener);
		key6Button.setOnClickListener(key6ClickListener);
		key7Button.setOnClickListener(key7ClickListener);
		key8Button.setOnClickListener(key8ClickListener);
		key9Button.setOnClickListener(key9ClickListener);
		starButton.setOnClickListener(starClickListener);
		hashButton.setOnClickListener(hashClickListener);
	}

	/**
	 * 绑定清空按钮
	 */
	private void bindClearListener() {
		if (clearButton == null) {
			return;
		}
		// Each call sets a new listener, which replaces any listener set earlier on this button.
		clearButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				clearAllText();
			}
		});
	}

	/**
	 * 绑定退格事件
	 */
	private void bindBackspaceListeners() {
		if (backspaceButton == null) {
			return;
		}
		backspaceButton.setOnClickListener(backspaceClickListener);
		backspaceButton.setOnLongClickListener(backspaceLongClickListener);
	}

	/***
	 * 作用： 退格键点击，删除一个字符。
	 */
	public void onBackspaceClick() {
		// The D tone, a key this pad does not show, serves as the backspace sound before the
		// character is removed.
		DtmfTonePlayer.playTone(ToneGenerator.TONE_DTMF_D);
		deleteLastChar();
	}

	/**
	 * 作用：为退格键绑定OnTouchListener，抬起时取消尚未执行的连续删除
	 */
	private void bindBackspaceTouchListener() {
		backspaceButton.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// removeCallbacks drops every pending post of a Runnable, including both
					// deletes queued with backspaceRunnable.
					handler.removeCallbacks(backspaceRunnable);
					handler.removeCallbacks(clearRunnable);
				}
				return false;
			}
		});
	}

	/**
	 * 处理长按事件
	 * 
	 * @param interval事件间隔
	 * 
	 */
	private void scheduleRepeatDelete(int interval) {
		// Only 50, 100 and 150 are recognised; 150 queues the full clear instead of a delete, and
		// any other interval posts nothing.
		switch (interval) {
		case 50: {
			// 内部添加一个Runnable对象
			handler.postDelayed(backspaceRunnable, 50);
			break;
		}
		case 100: {
			// 内部添加一个Runnable对象
			handler.postDelayed(backspaceRunnable, 100);
			break;
		}
		case 150: {
			// 内部添加一个Runnable对象
			handler.postDelayed(clearRunnable, 150);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * 处理长时间按下退格键，连续删除字符
	 */
	private Runnable backspaceRunnable = new Runnable() {
		public void run() {
			deleteLastChar();
		}
	};

	private Runnable clearRunnable = new Runnable() {
		public void run() {
			clearInput();

		}
	};

	/**
	 * 清空输入
	 */
	private void clearAllText() {
		// Unlike clearInput, an empty or missing buffer returns at once, without redrawing or
		// notifying the listener.
		if (TextUtils.isEmpty(inputText)) {
			return;
		}
		inputText.delete(0, inputText.length());
		updateDisplay();
	}

	/**
	 * 删除字符串的最后一个值
	 */
	private void deleteLastChar() {
		if (TextUtils.isEmpty(inputText)) {
			return;
		}
		// For "123", s is 3 and delete(2, 3) leaves "12".
		int s = inputText.length();
		inputText.delete(s - 1, s);
		updateDisplay();

	}

	/**
	 * 输入字符
	 */
	private void appendText(String text) {
		setKeyboardInputText(text);
	}

	/**
	 * 更新键盘显示区域
	 */
	private void updateDisplay() {
		// With no display TextView bound, the listener is not notified either, so changes go
		// unreported until a view is set.
		if (displayTextView == null) {
			return;
		}
		displayTextView.setText(inputText);
		if (inputTextChangedListener != null) {
			inputTextChangedListener.onTextChanged(inputText.toString());
		}
	}

	/**
	 * Receives a String copy of the buffer after each change that reaches updateDisplay with a
	 * display view bound.
	 */
	public interface InputTextChangedListener {
		void onTextChanged(String inputText);
	}
}
