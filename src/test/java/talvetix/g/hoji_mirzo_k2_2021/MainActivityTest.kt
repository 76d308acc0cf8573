/*
 * Drives MainActivity under Robolectric and checks its player screen from end to end: the track
 * list, the playback controls, the progress bar, the repeat and shuffle modes, the menu links, the
 * back-button exits, the exit dialog and the timer bar. Before each test, host() makes every media
 * source report the same duration and records each MediaPlayer as it is created. The activity
 * makes a new player on each track change, so player names the newest one. Most tests start the
 * activity and act through its views or callbacks. They then advance the main looper with idle, so
 * that posted updates, completion callbacks and timers run before the asserts.
 */
package talvetix.g.hoji_mirzo_k2_2021

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_main.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * This is longer than an hour so the time label's handling of hours is tested: 3,725,000 ms is
     * 1 h 2 min 5 s, and the label shows it as 02:05.
     */
    private val duration = 3_725_000 // 1:02:05
    /**
     * The create listener in host() fills this in creation order. JUnit makes a new test instance
     * for each test, so the list starts empty every time.
     */
    private val players = mutableListOf<MediaPlayer>()
    /**
     * These are the expected action bar subtitles, indexed by track number as assertTrack uses
     * them.
     */
    private val titles = ClassMatnho().description
    /**
     * This is a getter, so it is read again on each access and names the newest player rather than
     * one already released.
     */
    private val player get() = players.last()

    @Before
    fun host() {
        // Every data source reports the same duration, which also lets seekbar.max be checked
        // against it.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(duration, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players.add(player) }
        // This resets a shared companion flag that one test switches on. With it off, no
        // interstitial loads, so back presses never take the ad path.
        InterstitialAd.fill = false
    }

    private fun start(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * This runs the main looper tasks due within ms of simulated time. The activity's progress
     * updates, completion callbacks and timers only happen through this.
     */
    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /**
     * This gives the resource id the view's drawable was made from, which tells which state image
     * a button shows.
     */
    private fun image(view: ImageView) = shadowOf(view.drawable).createdFromResId

    /**
     * These are the four things a track change must keep in step: the index k, the subtitle, the
     * list selection and a playing new player.
     */
    private fun MainActivity.assertTrack(index: Int) {
        assertEquals(index, k)
        assertEquals(titles[index], supportActionBar!!.subtitle)
        assertEquals(index, lvMain.selectedItemPosition)
        assertTrue(player.isPlaying)
    }

    @Test
    fun listShowsEveryTrack() {
        val list = start().lvMain
        assertEquals(27, list.adapter.count)
        // The last row, index 26, is read straight from the adapter, so no layout pass is needed.
        val row = list.adapter.getView(26, null, list)
        assertEquals("02:16", row.findViewById<TextView>(R.id.title).text)
        assertEquals("27:  G\u0430z\u0430l. Javoni.", row.findViewById<TextView>(R.id.description).text)
        assertEquals(R.drawable.icon_hoji, image(row.findViewById(R.id.icon)))
    }

    @Test
    fun tappingARowReleasesTheOldPlayerAndPlaysTheRow() {
        val activity = start()
        val old = player
        // A row tap must release the previous player, which leaves it in the END state, before the
        // tapped row plays.
        activity.lvMain.performItemClick(null, 3, 3)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).state)
        assertEquals(3, activity.k)
        assertEquals(titles[3], activity.supportActionBar!!.subtitle)
        assertTrue(player.isPlaying)
    }

    @Test
    fun playPauseTogglesPlaybackAndItsImage() {
        val activity = start()
        // Starting the activity does not begin playback, so the first click plays and the second
        // pauses, swapping the button image each time.
        activity.Pause_Play.performClick()
        idle(100)
        assertTrue(player.isPlaying)
        assertEquals(R.drawable.button_pause_style, image(activity.Pause_Play))
        activity.Pause_Play.performClick()
        idle(100)
        assertFalse(player.isPlaying)
        assertEquals(R.drawable.button_play_style, image(activity.Pause_Play))
    }

    @Test
    fun nextAndPreviousWrapAtBothEnds() {
        val activity = start()
        // From track 0, next gives 1. Two previous steps go 1 to 0 to 26, wrapping below 0 to the
        // last of 27 tracks, and next from 26 wraps back to 0.
        activity.img_next_sura.performClick()
        activity.assertTrack(1)
        activity.img_prew_sura.performClick()
        activity.img_prew_sura.performClick()
        activity.assertTrack(26)
        activity.img_next_sura.performClick()
        activity.assertTrack(0)
    }

    @Test
    fun progressFollowsThePlayerAndDraggingSeeks() {
        val activity = start()
        activity.Pause_Play.performClick()
        // After five simulated seconds of playback, the periodic update must have set the bar to
        // the player position, within 100 ms.
        idle(5_000)
        assertEquals(duration, activity.seekbar.max)
        assertEquals(player.currentPosition.toDouble(), activity.seekbar.progress.toDouble(), 100.0)
        // The label reads position/duration. Five seconds gives 00:05, and 3,725,000 ms gives
        // 02:05 because the hour is dropped.
        assertEquals("00:05/02:05", activity.text_vremya.text)
        // A drag by the user seeks; hours are not shown.
        shadowOf(activity.seekbar).onSeekBarChangeListener.onProgressChanged(activity.seekbar, 3_661_000, true)
        idle(100)
        // 3,661,000 ms is 1 h 1 min 1 s, so once the next update runs the label shows 01:01.
        assertEquals("01:01/02:05", activity.text_vremya.text)
        // The updates' own progress changes do not seek.
        shadowOf(activity.seekbar).onSeekBarChangeListener.onProgressChanged(activity.seekbar, 0, false)
        // Progress 0 sent with fromUser false leaves the player where the drag put it.
        assertTrue(player.currentPosition >= 3_661_000)
    }

    private fun finishTrack() {
        // This seeks 50 ms short of the end and idles 200 ms, so playback reaches the end and the
        // completion callback runs.
        player.seekTo(duration - 50)
        idle(200)
    }

    @Test
    fun theEndOfATrackMovesOnAndTheLastGoesBackToTheFirstUnstarted() {
        val activity = start()
        activity.Pause_Play.performClick()
        idle(100)
        finishTrack()
        // With repeat off, finishing track 0 moves on to track 1 and plays it.
        activity.assertTrack(1)
        activity.lvMain.performItemClick(null, 26, 26)
        idle(100)
        finishTrack()
        // Finishing the last track wraps to track 0 but only loads it. It does not play, and the
        // pause image is not shown.
        assertEquals(0, activity.k)
        assertEquals(0, activity.lvMain.selectedItemPosition)
        assertFalse(player.isPlaying)
        assertEquals(R.raw.hm1_zan, shadowOf(player).sourceResId)
        assertNotEquals(R.drawable.button_pause_style, image(activity.Pause_Play))
    }

    @Test
    fun repeatPlaysAFinishedTrackAgain() {
        val activity = start()
        activity.imgRepeat.performClick()
        // With repeat on, the button shows its second image. Finishing track 4 then restarts it,
        // so k stays 4 and the position is back under one second.
        assertEquals(R.drawable.button_repeat1_style, image(activity.imgRepeat))
        activity.lvMain.performItemClick(null, 4, 4)
        idle(100)
        finishTrack()
        assertEquals(4, activity.k)
        assertTrue(player.isPlaying)
        assertTrue(player.currentPosition < 1_000)
        // Turning repeat off again restores the first image, and the next finish moves on normally
        // to track 5.
        activity.imgRepeat.performClick()
        assertEquals(R.drawable.button_repeat_style, image(activity.imgRepeat))
        finishTrack()
        assertEquals(5, activity.k)
    }

    @Test
    fun shufflePicksRandomTracks() {
        val activity = start()
        activity.img_random_sura.performClick()
        assertEquals(R.drawable.button_random_sura1_nav_style, image(activity.img_random_sura))
        // This collects 16 indices: eight after next presses, then eight after previous presses.
        val visited = (1..8).map { activity.img_next_sura.performClick(); activity.k } +
                (1..8).map { activity.img_prew_sura.performClick(); activity.k }
        // (b - a + 27) % 27 is the forward distance modulo 27, so 1 means an ordinary next step,
        // including 26 to 0. At least one pair must differ, and the pairs here include the join
        // between the two halves.
        assertTrue(visited.toString(), visited.zipWithNext().any { (a, b) -> (b - a + 27) % 27 != 1 })
        // The same check runs on the previous presses alone: (a - b + 27) % 27 is 1 for an
        // ordinary previous step, such as 0 to 26.
        assertTrue(visited.toString(), visited.drop(8).zipWithNext().any { (a, b) -> (a - b + 27) % 27 != 1 })
        activity.img_random_sura.performClick()
        assertEquals(R.drawable.button_random_sura_nav_style, image(activity.img_random_sura))
    }

    @Test
    fun menuOpensStorePages() {
        val activity = start()
        // Each of these items must return true and start an ACTION_VIEW intent carrying exactly
        // this URL.
        val pages = mapOf(
            R.id.action_kismi1 to "https://play.google.com/store/apps/details?id=talvetix.g.hojimirzo2020",
            R.id.action_baho to "https://play.google.com/store/apps/details?id=talvetix.g.hoji_mirzo_k2_2021",
            R.id.action_digar_barnomaho to "https://play.google.com/store/search?q=pub:ExampleDeveloper&c=apps")
        for ((id, url) in pages) {
            assertTrue(activity.onOptionsItemSelected(RoboMenuItem(id)))
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, intent.action)
            assertEquals(url, intent.dataString)
        }
        // This item counts as handled but starts no activity.
        assertTrue(activity.onOptionsItemSelected(RoboMenuItem(R.id.action_new_app)))
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    @Test
    fun backShowsALoadedAdAndClosingItFinishes() {
        // With fill on, the interstitial loads. Its show() reports the ad closed at once, so one
        // back press reaches the close handling.
        InterstitialAd.fill = true
        val activity = start()
        activity.Pause_Play.performClick()
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
        // Finishing through the ad path must also stop playback.
        assertFalse(player.isPlaying)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val activity = start()
        activity.onBackPressed()
        // The first press only shows this toast.
        assertEquals("Baroi baromadan bori digar pakhsh kuned.", ShadowToast.getTextOfLatestToast())
        // Waiting 2.1 s passes the two-second window, so the next press counts as a first press
        // again and does not finish.
        idle(2_100)
        activity.onBackPressed()
        assertFalse(activity.isFinishing)
        // This press comes within two seconds of the one before, so the activity finishes.
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun closingTheScreenReleasesThePlayerAndStopsTheUpdates() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle(100)
        // The activity goes through pause, stop and destroy in the order Android uses.
        controller.pause().stop().destroy()
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).state)
        // Once anything already due has run, no task may remain on the main looper. A progress
        // update still scheduled would leave a nonzero next task time.
        idle(0)
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).nextScheduledTaskTime)
    }

    @Test
    fun aboutDialogShowsTheShaikh() {
        val activity = start()
        // This is the root of the content view. Its second child opens the about dialog, whose
        // content must be an ImageView.
        val content = activity.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        content.getChildAt(1).performClick()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertTrue(shadowOf(dialog).view is ImageView)
    }

    /**
     * This stores an exit message under the same preference keys the push service writes and
     * starts playback. It then presses back twice within the window with no ad loaded, which must
     * stop playback and leave a dialog as the latest shown.
     */
    private fun exitDialog(type: String): Pair<MainActivity, android.app.Dialog> {
        val activity = start()
        activity.getSharedPreferences("app", Context.MODE_PRIVATE).edit().putString("title", "T")
            .putString("message", "M").putString("bottom_title", "B").putString("type", type)
            .putString("app_url", "talvetix.g.x").apply()
        activity.Pause_Play.performClick()
        activity.onBackPressed()
        activity.onBackPressed()
        assertFalse(player.isPlaying)
        return activity to ShadowDialog.getLatestDialog()
    }

    /**
     * Answering the exit dialog must leave this title as an empty string.
     */
    private fun storedTitle(activity: MainActivity) =
        activity.getSharedPreferences("app", Context.MODE_PRIVATE).getString("title", null)

    @Test
    fun exitDialogShowsTheStoredMessageAndOkOpensItsTarget() {
        // The type decides what OK opens: url opens app_url as it is, package opens the market
        // details URI for it, and any other type opens MainActivity with no data.
        val targets = mapOf("url" to "talvetix.g.x", "package" to "market://details?id=talvetix.g.x", "other" to null)
        for ((type, target) in targets) {
            val (activity, dialog) = exitDialog(type)
            assertTrue(dialog.isShowing)
            assertEquals("T", dialog.findViewById<TextView>(R.id.tvAppNameExitDialog).text)
            assertEquals("M", dialog.findViewById<TextView>(R.id.tvAppDescExitDialog).text)
            assertEquals("B", dialog.findViewById<TextView>(R.id.bottom_title).text)
            dialog.findViewById<View>(R.id.btnOK).performClick()
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(target, intent.dataString)
            // With no data, the intent must be an explicit one naming MainActivity.
            if (target == null) assertEquals(MainActivity::class.java.name, intent.component!!.className)
            // OK clears the stored title, and the activity finishes whichever target was opened.
            assertEquals("", storedTitle(activity))
            assertTrue(activity.isFinishing)
        }
    }

    @Test
    fun exitDialogCancelClearsTheMessageAndExits() {
        val (activity, dialog) = exitDialog("url")
        // Cancel opens nothing but still clears the title and finishes.
        dialog.findViewById<View>(R.id.btnCancel).performClick()
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals("", storedTitle(activity))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun timerProgressCountsToItsEndOrUntilStopped() {
        val activity = start()
        // With obsh_vremya set to 3, the bar reads 2 at 2.5 s, is back to 0 by 3.5 s and stays
        // there. After a restart it reads 1 at 1.5 s, and stop_prog brings it back to 0 and keeps
        // it there.
        activity.obsh_vremya = 3
        activity.start_prog()
        idle(2_500)
        assertEquals(2, activity.hpb.progress)
        idle(1_000)
        assertEquals(0, activity.hpb.progress)
        idle(2_000)
        assertEquals(0, activity.hpb.progress)
        activity.start_prog()
        idle(1_500)
        assertEquals(1, activity.hpb.progress)
        activity.stop_prog()
        idle(2_000)
        assertEquals(0, activity.hpb.progress)
    }

    @Test
    fun startSubscribesToThePushTopic() {
        start()
        idle(100)
        // The idle lets any posted subscription callback run before the fcm log is searched for
        // the success line.
        assertTrue(ShadowLog.getLogsForTag("fcm").any { it.msg == "Subscribe succesfull" })
    }
}
