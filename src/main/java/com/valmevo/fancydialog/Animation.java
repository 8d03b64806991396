package com.valmevo.fancydialog;

/** How a FancyAlertDialogs dialog comes in. */
public enum Animation {
    /** It grows from the middle of the screen. */
    POP
}
