package com.valmevo.fancydialog;

/** Runs when a FancyAlertDialogs button is clicked, before the dialog closes. */
public interface FancyAlertDialogListener {
    void OnClick();
}
