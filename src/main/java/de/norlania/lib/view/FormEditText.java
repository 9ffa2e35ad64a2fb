/*
 * Wraps one EditText in a FrameLayout inside this vertical layout and takes its starting text,
 * hint and input type from the XML attributes in the constructor. After each edit, the TextWatcher
 * first calls validate, which recolours the text, and then passes the new string to the text
 * listener. setInputValidator calls validate at once, so the colour fits the text already there.
 * The overridden onKeyPreIme sees the back key before the keyboard does. getCursorY adds the
 * frame's and the EditText's offsets to the cursor line's top.
 */
package de.norlania.lib.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Form input field: an EditText inside a frame, so the FormEditText is two levels above its EditText
 * (the soft keyboard overlay and the step dialogs' scroll view look it up that way). Reports each
 * text change to its listener, marks the text red while the input validator rejects it, and hands
 * the back key to its back listener while one is set.
 */
public class FormEditText extends LinearLayout {

    // Sorted by attribute id, as obtainStyledAttributes needs: text, hint, inputType.
    private static final int[] ATTRS = {android.R.attr.text, android.R.attr.hint, android.R.attr.inputType};

    private final EditText editText;
    /**
     * Taken at construction, before validate can set red, so a text that becomes valid again gets
     * back its theme colours and their states.
     */
    private final ColorStateList defaultTextColors;
    private Function1<? super String, Unit> onTextChangedListener;
    private Function0<Boolean> inputValidator;
    private Function0<Unit> onBackPressedListener;

    public FormEditText(Context context) {
        this(context, null);
    }

    public FormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        editText = new EditText(context) {
            @Override
            public boolean onKeyPreIme(int keyCode, KeyEvent event) {
                // While a back listener is set, both the down and the up event are consumed. The
                // listener runs only on the up event, so one press calls it once, and the keyboard
                // never sees the key.
                if (keyCode == KeyEvent.KEYCODE_BACK && onBackPressedListener != null) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onBackPressedListener.invoke();
                    }
                    return true;
                }
                return super.onKeyPreIme(keyCode, event);
            }
        };
        defaultTextColors = editText.getTextColors();
        TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
        CharSequence text = a.getText(0);
        CharSequence hint = a.getText(1);
        // Without an android:inputType attribute, the field is multi-line text with capitalised
        // sentences.
        int inputType = a.getInt(2, InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        a.recycle();
        editText.setInputType(inputType);
        if (hint != null) {
            editText.setHint(hint);
        }
        if (text != null) {
            editText.setText(text);
        }
        FrameLayout frame = new FrameLayout(context);
        frame.addView(editText, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(frame, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validation runs before the listener, so the colour already fits the new text
                // when the listener is called.
                validate();
                if (onTextChangedListener != null) {
                    onTextChangedListener.invoke(s.toString());
                }
            }
        });
    }

    public EditText getEditText() {
        return editText;
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        // setText fires afterTextChanged, so this also validates and notifies the listener; the
        // cursor is then moved to the end of the new text.
        editText.setSelection(editText.getText().length());
    }

    public String getHint() {
        CharSequence hint = editText.getHint();
        return hint == null ? "" : hint.toString();
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void setMaxLength(int maxLength) {
        // Replaces every filter already on the EditText with this single length filter.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void setOnTextChangedListener(Function1<? super String, Unit> listener) {
        onTextChangedListener = listener;
    }

    public void setInputValidator(Function0<Boolean> validator) {
        inputValidator = validator;
        // A null validator counts as valid, so clearing it restores the default colours.
        validate();
    }

    public void setOnBackPressedListener(Function0<Unit> listener) {
        onBackPressedListener = listener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        editText.setEnabled(enabled);
    }

    /** The top of the cursor's line, in this view's coordinates. */
    public float getCursorY() {
        Layout layout = editText.getLayout();
        // The EditText's top is relative to its frame, so the frame's top is added to put the
        // value in this view's coordinates. Example: frame top 40, EditText top 0 and top padding
        // 12 give 52.
        float editTextTop = ((FrameLayout) editText.getParent()).getTop() + editText.getTop() + editText.getTotalPaddingTop();
        if (layout == null) {
            return editTextTop;
        }
        // getSelectionStart returns -1 when there is no selection, so it is clamped to 0, which
        // gives the first line's top.
        return editTextTop + layout.getLineTop(layout.getLineForOffset(Math.max(editText.getSelectionStart(), 0)));
    }

    private void validate() {
        // Only an explicit true counts as valid; a validator that returns null turns the text red.
        boolean valid = inputValidator == null || Boolean.TRUE.equals(inputValidator.invoke());
        if (valid) {
            editText.setTextColor(defaultTextColors);
        } else {
            editText.setTextColor(Color.RED);
        }
    }
}
