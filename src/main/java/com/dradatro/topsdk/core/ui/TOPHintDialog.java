package com.dradatro.topsdk.core.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradatro.topsdk.core.R;

/**
 * Hint dialog with a title, a message, a negative and a positive button and a close icon. The
 * setters return the dialog so calls can be chained before show(). Every button dismisses the
 * dialog, then tells the listener which one was pressed. Back does not close it, so the caller
 * always hears of one of the three buttons.
 */
public class TOPHintDialog extends Dialog {

    private String title;
    private String message;
    private String negative;
    private String positive;
    private OnClickBottomListener onClickBottomListener;

    public TOPHintDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.top_hint_dialog);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView tvTitle = findViewById(R.id.top_hint_title);
        TextView tvMessage = findViewById(R.id.top_hint_message);
        TextView tvNegative = findViewById(R.id.top_hint_negative);
        TextView tvPositive = findViewById(R.id.top_hint_positive);
        ImageView ivClose = findViewById(R.id.top_hint_close);

        // A title or button without text is hidden; the message is always shown.
        setTextOrHide(tvTitle, title);
        tvMessage.setText(message);
        setTextOrHide(tvNegative, negative);
        setTextOrHide(tvPositive, positive);

        tvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onNegativeClick();
                }
            }
        });
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onPositiveClick();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onClickBottomListener != null) {
                    onClickBottomListener.onCloseClick();
                }
            }
        });
    }

    private static void setTextOrHide(TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    public TOPHintDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public TOPHintDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public TOPHintDialog setNegative(String negative) {
        this.negative = negative;
        return this;
    }

    public TOPHintDialog setPositive(String positive) {
        this.positive = positive;
        return this;
    }

    public TOPHintDialog setOnClickBottomListener(OnClickBottomListener onClickBottomListener) {
        this.onClickBottomListener = onClickBottomListener;
        return this;
    }

    /**
     * Which button of the dialog was pressed.
     */
    public interface OnClickBottomListener {
        void onPositiveClick();

        void onNegativeClick();

        void onCloseClick();
    }
}
