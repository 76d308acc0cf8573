package talvetix.g.hoji_mirzo_k2_2021

import android.os.Looper
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration
import kotlinx.android.synthetic.main.activity_main.*

/**
 * The start (README): Robolectric hosts MainActivity as Android would, and this prints what the
 * screen shows. Left out of the test run.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test
    fun start() {
        // The host's part: Robolectric's MediaPlayer needs each source's media info.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(180_000, 0) }
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))

        println("Subtitle: " + activity.supportActionBar!!.subtitle)
        val list = activity.lvMain
        for (i in 0 until list.adapter.count) {
            val row = list.adapter.getView(i, null, list)
            println(row.findViewById<TextView>(R.id.title).text.toString() + "  " +
                    row.findViewById<TextView>(R.id.description).text)
        }
        println("Time: " + activity.text_vremya.text)
    }
}
