/*
 * Turns TextWatcher into a single callback: each time an edit has finished, the subclass's
 * validate() receives the watched view and its whole current text as a String; the two other
 * watcher hooks do nothing.
 */
package info.misazo.gulp.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

/**
 * Hands the text of a view to validate() after every change.
 */
public abstract class TextValidator implements TextWatcher {
    private final TextView mTextView;

    public TextValidator(TextView textView) {
        mTextView = textView;
    }

    public abstract void validate(TextView textView, String strText);

    @Override
    public void afterTextChanged(Editable s) {
        validate(mTextView, mTextView.getText().toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
