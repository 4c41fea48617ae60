/*
 * Shows a message with a confirm button and an optional cancel button as a plain Fragment.
 * newInstance stores the three texts in the arguments Bundle, onCreate reads them back, and
 * onCreateView applies them to the layout. Click listeners are set separately through the setters
 * and are read only when a button is tapped. A null cancel text hides the cancel button.
 */
package com.hy.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.hy.sdk.ui.utils.ResourceUtils;

public class MessageDialogFragment extends Fragment {

    /**
     * Bundle keys shared by newInstance and onCreate; the texts only come back if both sides use
     * the same key.
     */
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_CONFIRM_TEXT = "confirm_text";
    private static final String ARG_CANCEL_TEXT = "cancel_text";

    private String message;
    private String confirmText;
    private String cancelText;
    /**
     * The listeners are plain fields, not Bundle entries, so a fragment recreated by the system
     * has none until the setters are called again.
     */
    private OnCancelListener cancelListener;
    private OnConfirmListener confirmListener;



    public static MessageDialogFragment newInstance(String message, String confirmText) {
        // The two-argument form passes a null cancel text, which gives the confirm-only layout.
        return newInstance(message, confirmText, null);
    }

    public static MessageDialogFragment newInstance(String message, String confirmText, String cancelText) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM_TEXT, confirmText);
        args.putString(ARG_CANCEL_TEXT, cancelText);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments all three texts stay null, so the message is empty and the cancel
        // button is hidden.
        if (getArguments() != null) {
            message = getArguments().getString(ARG_MESSAGE);
            confirmText = getArguments().getString(ARG_CONFIRM_TEXT);
            cancelText = getArguments().getString(ARG_CANCEL_TEXT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceUtils.getLayoutId("fragment_message_dialog"), container, false);

        TextView tvMessage = view.findViewById(ResourceUtils.getId("tv_message"));
        Button btnConfirm = view.findViewById(ResourceUtils.getId("btn_confirm"));
        Button btnCancel = view.findViewById(ResourceUtils.getId("btn_cancel"));
        LinearLayout buttonContainer = view.findViewById(ResourceUtils.getId("button_container"));

        // 设置消息文本
        tvMessage.setText(message);

        // 设置确认按钮
        if (confirmText != null) {
            // With a null confirm text, the button keeps its layout text and gets no click
            // listener.
            btnConfirm.setText(confirmText);
            btnConfirm.setOnClickListener(v -> {
                // A tap does nothing until setOnConfirmListener is called, and neither button
                // closes anything by itself.
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                }
            });
        }

        // 设置取消按钮
        if (cancelText != null) {
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(cancelText);
            btnCancel.setOnClickListener(v -> {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            });

            // 调整确认按钮布局
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) btnConfirm.getLayoutParams();
            // Both branches set the confirm button's left margin to 0, so its spacing is the same
            // with or without the cancel button.
            params.leftMargin = 0; // 移除之前的边距
            btnConfirm.setLayoutParams(params);
        } else {
            // 只有确认按钮时的布局
            btnCancel.setVisibility(View.GONE);
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) btnConfirm.getLayoutParams();
            params.leftMargin = 0; // 移除之前的边距
            btnConfirm.setLayoutParams(params);
        }

        return view;
    }

    /**
     * Can be called before or after the view exists, because the click lambdas read the listener
     * field at tap time.
     */
    public void setOnCancelListener(OnCancelListener listener) {
        this.cancelListener = listener;
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnConfirmListener {
        void onConfirm();
    }

}
