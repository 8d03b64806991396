package com.valmevo.fancydialog;

/** Whether a FancyAlertDialogs dialog shows its icon. */
public enum Icon {
    Visible
}
