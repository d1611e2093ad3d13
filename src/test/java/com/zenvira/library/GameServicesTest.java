/*
 * Tests the game-services calls of CoreActivity for the "gplus" service. They cover sign-in with
 * and without the sign-in screen, score and achievement submission, the leaderboard and
 * achievement screens, sign-out and the player photo. Each test starts the app with the gplus
 * define and turns the part on with initApp. The sign-in screen's result is delivered back through
 * the activity shadow. Scores and achievements are checked in the static stores of
 * LeaderboardsClient and AchievementsClient. Failed sign-ins are read as analytics hits labelled
 * "login: auth failed", and engine notifications as lines in ShadowCoreActivity.events.
 */
package com.zenvira.library;

import static com.zenvira.library.CoreActivity.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayersClient;
import com.sun.net.httpserver.HttpServer;
import com.zenvira.game.Game;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.imageio.ImageIO;

import org.cocos2dx.lib.ShadowCoreActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {
    /**
     * The service name that every call here passes.
     */
    private static final String G = "gplus";
    private Game game;

    /** The Play Games servers keep scores and achievements beyond a start: each test begins empty. */
    @Before
    public void emptyServers() {
        LeaderboardsClient.boards.clear();
        AchievementsClient.unlocked.clear();
    }

    private void start(String defines) {
        // The gplus define is always added, and initApp must report that the part was turned on.
        game = Engine.start("gplus," + defines).get();
        assertTrue(initApp("gameservices"));
    }

    /** The intent the app started last for a result, checked against its action and request. */
    private Intent started(String action, int request) {
        // Fails with the expected action as its message if the app started nothing.
        IntentForResult next = shadowOf(game).getNextStartedActivityForResult();
        assertNotNull(action, next);
        assertEquals(action, next.intent.getAction());
        assertEquals(request, next.requestCode);
        return next.intent;
    }

    /** loginGame with the sign-in screen, answered by the account (null: the player cancels). */
    private void signIn(String name, String id) {
        // An interactive login starts the sign-in screen with request 1005, and the service
        // reports busy until the result arrives. A cancel answers with RESULT_CANCELED and no
        // data.
        loginGame(G, true);
        Intent screen = started(GoogleSignIn.ACTION_SIGN_IN, 1005);
        assertTrue(isGameBusy(G));
        shadowOf(game).receiveResult(screen, name == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                name == null ? null : GoogleSignIn.resultFor(name, id));
        Engine.idle();
        assertFalse(isGameBusy(G));
    }

    /** The failed sign-ins reported to the app, as its analytics counted them. */
    private static long failedLogins() {
        // Counts matching hits over every hit sent through the tracker that the tests configure.
        return GoogleAnalytics.getInstance(null).getTracker("UA-1").getSentHits().stream()
                .filter(hit -> "login: auth failed".equals(hit.get("label"))).count();
    }

    private List<String> events() {
        return ShadowCoreActivity.events;
    }

    @Test
    public void signInScoresAwardsScreensAndLogoff() {
        start("");
        assertTrue(isGameAvailable(G));
        signIn("Ann", "p1");
        assertTrue(isGameAuthenticated(G));
        assertEquals("Ann", getGameUser(G));
        assertEquals("p1", getGameUserId(G));
        assertTrue(events().contains("dispatchCustomEvent GameServices::notificationLogin"));
        // isGameUpdated reports a change once, then false until the next change.
        assertTrue(isGameUpdated(G));
        assertFalse(isGameUpdated(G));

        submitGameScore(G, "leaderboard_best", 1200);
        Engine.idle();
        // The leaderboard name resolves to the id that keys the client's board store, and the
        // score is stored under the player id.
        assertEquals(1200, LeaderboardsClient.boards.get("CgkIbest0001").get("p1").getRawScore());
        // One line per entry. It starts with the score and the player's name and includes the
        // service name and the player id. The last field is 1 for the signed-in player and 0 for
        // others.
        assertEquals("1200,Ann,0,gplus,p1,0,1\n", getGameScores(G, "leaderboard_best"));
        assertTrue(events().contains("dispatchCustomEvent GameServices::notificationScores"));

        submitGameAward(G, "win");
        Engine.idle();
        assertTrue(AchievementsClient.unlocked.contains("CgkIwin00002"));

        showGameScores(G, "leaderboard_best");
        Engine.idle();
        assertEquals("CgkIbest0001", started(LeaderboardsClient.ACTION_VIEW_LEADERBOARD_SCORES, 1003)
                .getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
        showGameAwards(G);
        Engine.idle();
        started(AchievementsClient.ACTION_VIEW_ACHIEVEMENTS, 1002);

        // After logoff the board's scores read as empty.
        logoffGame(G, false);
        assertFalse(isGameAuthenticated(G));
        assertEquals("", getGameScores(G, "leaderboard_best"));
    }

    @Test
    public void silentSignInOnlyWhenSignedInBeforeAcrossRestart() {
        start("");
        // A silent login with no earlier sign-in starts no screen and stays signed out.
        loginGame(G, false);
        Engine.idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertFalse(isGameAuthenticated(G));
        signIn("Ann", "p1");

        // The sign-in preferences survive the restart, so the silent login now succeeds without a
        // screen.
        start("");
        assertFalse(isGameAuthenticated(G));
        loginGame(G, false);
        Engine.idle();
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertEquals("p1", getGameUserId(G));
        assertTrue(events().contains("dispatchCustomEvent GameServices::notificationLogin"));

        // The account left the device: the silent sign-in fails, and is reported once.
        game.getSharedPreferences("com.google.android.gms.signin", 0).edit().clear().commit();
        start("");
        // Analytics is turned on so the failed silent sign-in can be counted, exactly once.
        initApp("analytics,analyticsId=UA-1");
        loginGame(G, false);
        Engine.idle();
        assertFalse(isGameAuthenticated(G));
        assertEquals(1, failedLogins());
    }

    @Test
    public void cancelledSignInSignedOutCallsAndUnknownServiceGiveEmptyValues() {
        start("");
        initApp("analytics,analyticsId=UA-1");
        // A cancelled screen counts as a failed login.
        signIn(null, null);
        assertFalse(isGameAuthenticated(G));
        assertEquals("the cancelled sign-in is reported as failed", 1, failedLogins());
        // The signed-out gplus service and the unknown gamecenter service both ignore every call.
        // Nothing is started, nothing is stored, no event is sent, and every getter returns an
        // empty string.
        for (String name : new String[] {G, "gamecenter"}) {
            submitGameScore(name, "leaderboard_best", 5);
            submitGameAward(name, "win");
            showGameScores(name, "leaderboard_best");
            showGameAwards(name);
            reloadGameScores(name, "leaderboard_best");
            Engine.idle();
            assertEquals("", getGameUser(name) + getGameUserId(name) + getGameScores(name, "leaderboard_best"));
            assertFalse(isGameAuthenticated(name) || isGameBusy(name));
        }
        assertFalse(isGameUpdated("gamecenter") || isGameAvailable("gamecenter"));
        assertNull(shadowOf(game).getNextStartedActivityForResult());
        assertTrue(LeaderboardsClient.boards.isEmpty() && AchievementsClient.unlocked.isEmpty());
        assertTrue(events().isEmpty());
        // A non-zero availability status makes the service unavailable.
        GoogleApiAvailability.getInstance().setStatus(2);
        assertFalse(isGameAvailable(G));
    }

    @Test
    public void scoresOfOtherPlayersReloadAndUnknownIds() {
        start("");
        signIn("Zo\u00eb", "p2");
        submitGameScore(G, "leaderboard_best", 900);
        Engine.idle();
        logoffGame(G, true);
        signIn("Ann", "p1");
        // Scores stay empty until a reload fetches them. The other player then appears under a
        // generic name with the flag 0.
        assertEquals("", getGameScores(G, "leaderboard_best"));
        reloadGameScores(G, "leaderboard_best");
        Engine.idle();
        assertEquals("900,Friend 1,0,gplus,p2,0,0\n", getGameScores(G, "leaderboard_best"));
        submitGameScore(G, "leaderboard_best", 1200);
        Engine.idle();
        // The signed-in player's new 1200 is listed before the other player's 900.
        assertEquals("1200,Ann,0,gplus,p1,0,1\n900,Friend 1,0,gplus,p2,0,0\n", getGameScores(G, "leaderboard_best"));

        // An unknown award name and an unknown board name change nothing: no achievement is
        // unlocked and there is still one board.
        submitGameAward(G, "lose");
        submitGameScore(G, "leaderboard_none", 5);
        Engine.idle();
        assertTrue(AchievementsClient.unlocked.isEmpty());
        assertEquals(1, LeaderboardsClient.boards.size());
    }

    @Test
    public void playerPhotoIsDownloadedWithThumbnail() throws Exception {
        // A 300 x 300 PNG is served by a local server on a free port, and every requested path is
        // recorded.
        BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Queue<String> asked = new ConcurrentLinkedQueue<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            asked.add(x.getRequestURI().toString());
            x.sendResponseHeaders(200, png.size());
            x.getResponseBody().write(png.toByteArray());
            x.close();
        });
        server.start();
        try {
            start("small");
            // The photo URL asks for size 96, but the one request made asks for 256.
            PlayersClient.imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/ann.png?sz=96";
            signIn("Ann", "p1");
            String photo = "dispatchCustomEvent GameServices::notificationPhoto";
            // The download completes asynchronously. The loop polls up to 500 times, 20 ms apart
            // (about 10 s), and idles the looper so the notification can be delivered.
            for (int i = 0; i < 500 && !events().contains(photo); i++) {
                Thread.sleep(20);
                Engine.idle();
            }
            assertTrue(events().contains(photo));
            assertEquals("[/ann.png?sz=256]", asked.toString());
            File cache = game.getCacheDir();
            // The large copy keeps the full 300 px width. With the small define, the small
            // thumbnail is 32 px high.
            assertEquals(300, BitmapFactory.decodeFile(new File(cache, "gplus-p1-large.png").getPath()).getWidth());
            assertEquals(32, BitmapFactory.decodeFile(new File(cache, "gplus-p1-small.png").getPath()).getHeight());
        } finally {
            server.stop(0);
        }
    }
}
