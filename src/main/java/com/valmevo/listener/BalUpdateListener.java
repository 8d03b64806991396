package com.valmevo.listener;

/**
 * Told when the user's balance changes. The KYC screens keep AppConfig.BALUPDATELISTENER and
 * tell it nothing.
 */
public interface BalUpdateListener {
}
