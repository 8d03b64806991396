/*
 * Builder gathers a dialog's settings through chained setters, and build() turns them into a shown
 * Dialog: it inflates fancy_dialog, colours the header and both buttons, and picks black or white
 * text for each by the luminance of the colour behind it. A setter left uncalled keeps its
 * default: colour 0 (transparent, so white text), no animation, a hidden icon, and a null
 * listener, whose button then only closes the dialog. Calling build() twice makes and shows two
 * dialogs.
 */
package com.valmevo.fancydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.valmevo.R;

/**
 * An alert with a coloured header (icon and title), a message and two coloured buttons. Each
 * button runs its listener and closes the dialog.
 */
public class FancyAlertDialogs {

    public static class Builder {
        private final Context context;
        private int backgroundColor;
        private String title;
        private String message;
        private String negativeBtnText;
        private int negativeBtnColor;
        private String positiveBtnText;
        private int positiveBtnColor;
        private Animation animation;
        /**
         * True by default, so the back key can close the dialog without either listener running.
         */
        private boolean cancellable = true;
        private Drawable icon;
        /**
         * Only Icon.Visible shows the icon; null, which stays when setIcon is never called, hides
         * it.
         */
        private Icon iconVisibility;
        private FancyAlertDialogListener positiveListener;
        private FancyAlertDialogListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeBtnText(String text) {
            negativeBtnText = text;
            return this;
        }

        public Builder setNegativeBtnBackground(int color) {
            negativeBtnColor = color;
            return this;
        }

        public Builder setPositiveBtnText(String text) {
            positiveBtnText = text;
            return this;
        }

        public Builder setPositiveBtnBackground(int color) {
            positiveBtnColor = color;
            return this;
        }

        public Builder setAnimation(Animation animation) {
            this.animation = animation;
            return this;
        }

        public Builder isCancellable(boolean cancellable) {
            this.cancellable = cancellable;
            return this;
        }

        public Builder setIcon(Drawable icon, Icon visibility) {
            this.icon = icon;
            iconVisibility = visibility;
            return this;
        }

        public Builder OnPositiveClicked(FancyAlertDialogListener listener) {
            positiveListener = listener;
            return this;
        }

        public Builder OnNegativeClicked(FancyAlertDialogListener listener) {
            negativeListener = listener;
            return this;
        }

        /** Makes the dialog and shows it. */
        public Dialog build() {
            Dialog dialog = new Dialog(context);
            // The no-title feature has to be requested before setContentView, or Android refuses
            // it with an exception.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.fancy_dialog);
            dialog.setCancelable(cancellable);
            if (animation == Animation.POP) {
                // Set before show(), so the style is in place when the window first appears; any
                // other value leaves the default animation.
                dialog.getWindow().getAttributes().windowAnimations = R.style.PopAnimation;
            }
            dialog.findViewById(R.id.fancy_header).setBackgroundColor(backgroundColor);
            TextView titleView = dialog.findViewById(R.id.fancy_title);
            titleView.setText(title);
            titleView.setTextColor(textColorOn(backgroundColor));
            ((TextView) dialog.findViewById(R.id.fancy_message)).setText(message);
            ImageView iconView = dialog.findViewById(R.id.fancy_icon);
            iconView.setImageDrawable(icon);
            iconView.setVisibility(iconVisibility == Icon.Visible ? View.VISIBLE : View.GONE);
            button(dialog, R.id.fancy_negative, negativeBtnText, negativeBtnColor, negativeListener);
            button(dialog, R.id.fancy_positive, positiveBtnText, positiveBtnColor, positiveListener);
            // The dialog is shown here, so callers get back a dialog already on screen and need
            // not show it again.
            dialog.show();
            return dialog;
        }

        /** Dark text on a light colour, white on a dark one. */
        private static int textColorOn(int background) {
            // Example: #FF8F00 has a luminance of about 0.41 and gets black text, while #2E7D32
            // has about 0.16 and gets white; 0, the unset colour, scores 0 and gets white.
            return ColorUtils.calculateLuminance(background) > 0.4 ? Color.BLACK : Color.WHITE;
        }

        private static void button(Dialog dialog, int id, String text, int color, FancyAlertDialogListener listener) {
            Button button = dialog.findViewById(id);
            button.setText(text);
            button.setBackgroundColor(color);
            button.setTextColor(textColorOn(color));
            // The listener runs first, while the dialog is still showing, and the dialog closes
            // afterwards whether or not a listener was set.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.OnClick();
                }
                dialog.dismiss();
            });
        }
    }
}
