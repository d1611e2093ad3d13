/*
 * Keeps a list and an id-keyed map of game service objects. In GameService every method returns an
 * empty string, zero or false, or does nothing, so a service added as-is reports itself
 * unavailable and unauthenticated. addService puts each non-null service in both collections,
 * keyed by its getId value, and getService looks one up by that id.
 */
package com.zenvira.library;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameServiceRegistry {

    /**
     * Any call on a plain GameService has no effect: queries return "", 0 or false, and actions do
     * nothing.
     */
    public static class GameService {

        public GameService() {
        }

        public String getId() {
            return "";
        }

        public String getMatch() {
            return "";
        }

        public int getMatchCount() {
            return 0;
        }

        public String getDisplayName() {
            return "";
        }

        public String getNotificationId() {
            return "";
        }


        public boolean canAward() {
            return false;
        }

        public boolean canMessage() {
            return false;
        }

        public boolean isAuthenticated() {
            return false;
        }

        public boolean isUpdated() {
            return false;
        }

        public boolean isAvailable() {
            return false;
        }

        public boolean isBusy() {
            return false;
        }

        public boolean canInvite() {
            return false;
        }


        public boolean haveMatch() {
            return false;
        }

        public boolean canMatch() {
            return false;
        }

        public boolean haveTurnNotification() {
            return false;
        }


        public void setupNotificationMatch() {
        }

        public void showAwards() {
        }

        public void deleteTurnNotification() {
        }

        public void findMatch() {
        }

        public void setMatch(String state) {
        }


        public void sendMessage(String recipient, String appName, String message, String subject, String photo) {
        }

        public void newMatch() {
        }


        public void submitScore(String leaderboardId, int score) {
        }

        public void showScores(String leaderboardId) {
        }

        public void submitAward(String achievementId) {
        }


        public int sentInvites() {
            return 0;
        }


        public String getUser() {
            return "";
        }

        public void sendInvites(String emails) {
        }

        public String getUserId() {
            return "";
        }

        public void reloadScores(String leaderboardId) {
        }

        public String getScores(String leaderboardId) {return "";}

        public String getTurnDescription() {
            return "";
        }

        public void logoff(boolean clearAccounts) {
        }

        public void login(boolean show) {
        }
    }

    private static String logTag = "GameServices";
    /**
     * Maps each getId value to its service; getService reads only this map.
     */
    private Map<String, GameService> servicesByKey;
    /**
     * Holds every added service in insertion order, including ones whose id collides with an
     * earlier service.
     */
    private List<GameService> services;

    public GameServiceRegistry(Activity activity) {

        this.servicesByKey = new HashMap<String, GameService>();
        this.services = new ArrayList<GameService>();
    }

    public void addService(GameService service) {

        if (service == null) {
            return;
        }

        this.services.add(service);
        // When two services share an id, both stay in the list but the map keeps only the later
        // one, so getService returns that one; a plain GameService always has the id "", so
        // several of them collide.
        this.servicesByKey.put(service.getId(), service);

        Logger.debug(logTag, "Added Game Service " + service.getDisplayName() + " (" + service.getId() + ")");
    }

    /**
     * Package-private lookup that returns null when no service was added under the id.
     */
    GameService getService(String id)
    {
        return this.servicesByKey.get(id);
    }
}
