/*
 * Notified with the ServerSettings object once settings are loaded.
 */
package com.eltenix.core.network;

import com.eltenix.core.logic.ServerSettings;

public interface SettingsCallback {
    void onSettingsLoaded(ServerSettings serverSettings);
}
