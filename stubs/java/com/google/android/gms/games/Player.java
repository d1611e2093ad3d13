// Stand-in for Play Games' Player: a player's id, display name and image URLs.
package com.google.android.gms.games;

public class Player {
    private final String playerId;
    private final String displayName;
    private final String imageUrl;

    Player(String playerId, String displayName, String imageUrl) {
        this.playerId = playerId;
        this.displayName = displayName;
        this.imageUrl = imageUrl;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return imageUrl;
    }

    /**
     * Same URL as the icon, unlike the library.
     */
    public String getHiResImageUrl() {
        return imageUrl;
    }
}
