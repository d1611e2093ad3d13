package com.zenvira.library;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServiceRegistry {

    /**
     * Base service whose methods all do nothing and report empty strings, 0 or false; concrete
     * services override what they support.
     */
    public static class GameService {

        public GameService() {
        }

        // ID retrieval
        public String getId() {
            // An empty id still works as a registry key, but every such service shares it.
            return "";
        }

        public String getName() {
            return "";
        }

        public int getPriority() {
            return 0;
        }

        public String getDisplayName() {
            return "";
        }

        public String getDescription() {
            return "";
        }


        // State queries.
        public boolean isSupported() {
            return false;
        }

        public boolean isEnabled() {
            return false;
        }

        public boolean isAvailable() {
            return false;
        }

        public boolean isConnecting() {
            return false;
        }

        public boolean isConnected() {
            return false;
        }

        public boolean isSignedIn() {
            return false;
        }

        public boolean hasPermission() {
            return false;
        }


        public boolean isInitialized() {
            return false;
        }

        public boolean isLoading() {
            return false;
        }

        public boolean hasPendingSync() {
            return false;
        }


        // Method handlers.
        public void signIn() {
        }

        public void signOut() {
        }

        public void connect() {
        }

        public void disconnect() {
        }

        public void onAccountChanged(String accountName) {
        }


        // Service specific methods.
        public void configure(String appId, String clientId, String clientSecret, String serverClientId, String scope) {
        }

        public void refresh() {
        }


        public void submitScore(String leaderboardId, int score) {
        }

        public void unlockAchievement(String achievementId) {
        }

        public void incrementAchievement(String achievementId) {
        }


        // Property accessors.
        public int getErrorCode() {
            return 0;
        }


        public String getToken() {
            return "";
        }

        public void setServerUrl(String url) {
        }

        public String getEmail() {
            return "";
        }

        public void setAccountName(String accountName) {
        }

        public String resolveLabel(String label) {return "";}

        public String getIconUrl() {
            return "";
        }

        public void setDebugMode(boolean debugMode) {
        }

        public void setAutoConnect(boolean autoConnect) {
        }
    }

    private static String logTag = "GameServices";
    private Map<String, Object> servicesByKey;
    private List<Object> services;

    public GameServiceRegistry(Activity activity) {

        this.servicesByKey = new HashMap<String, Object>();
        this.services = new ArrayList<Object>();
    }

    /**
     * Null services are ignored. A second service with the same id replaces the first in the
     * lookup map, while the list keeps both.
     */
    public void addService(GameService service) {

        if (service == null) {
            return;
        }

        this.services.add(service);
        this.servicesByKey.put(service.getId(), service);

        Logger.debug(logTag, "Added Game Service " + service.getDisplayName() + " (" + service.getId() + ")");
    }

    /**
     * Returns null when no service was added under this id.
     */
    GameService getService(String id)
    {
        GameService service = (GameService)this.servicesByKey.get(id);
        return service;
    }
}
