// Stand-in for Play Games' AchievementsClient: keeps the ids of the unlocked achievements in
// memory (a test reads the unlocked set) and gives the achievements screen's intent.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.PostedTask;
import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class AchievementsClient {
    public static final String ACTION_VIEW_ACHIEVEMENTS = "com.google.android.gms.games.VIEW_ACHIEVEMENTS";
    public static final Set<String> unlocked = Collections.synchronizedSet(new LinkedHashSet<String>());

    AchievementsClient() {
    }

    public Task<Intent> getAchievementsIntent() {
        return PostedTask.of(() -> new Intent(ACTION_VIEW_ACHIEVEMENTS));
    }

    public Task<Void> unlockImmediate(final String achievementId) {
        return PostedTask.of(() -> {
            // Shared by all accounts; the library unlocks per player.
            unlocked.add(achievementId);
            return null;
        });
    }
}
