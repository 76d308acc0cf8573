/*
 * Plays a list of bundled audio tracks with MediaPlayer, with a track list, a seek bar, an
 * elapsed/total time label and buttons for previous, next, pause/play, repeat and random. The
 * index k selects the current track in audio.audio. Each track change stops and releases the old
 * player, creates a new one from audio.audio[k], and updates the list position and the action bar
 * subtitle. UpdateSongTime reposts itself every 100 ms to refresh the label, seek bar and play
 * button, and to attach the completion listener that picks what plays next. A back press shows a
 * loaded interstitial ad, or else needs a second press within 2000 ms and then goes through
 * onBackPressedRek.
 */
package talvetix.g.hoji_mirzo_k2_2021

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.view.animation.Animation
import android.widget.AdapterView
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.firebase.messaging.FirebaseMessaging
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : AppCompatActivity() {


    // Handler built on the thread that constructs the activity, so gen_vop runs there and can
    // update hpb directly.
    private val myHandler5 = Handler()

    // Holds the parallel lists audio, description, duration and imageId, all read with the same
    // index k.
    internal var audio = ClassMatnho()
    // Last playback position read by UpdateSongTime, in milliseconds; it is kept as a Double and
    // turned back into an Int for the seek bar.
    private var startTime = 0.0
    internal var s_timer: String? = null
    // Seconds counted by gen_vop and mirrored into hpb; reset to 0 when it reaches obsh_vremya or
    // when stop_prog runs.
    internal var progress = 0

    // Advances the progress bar once per second until obsh_vremya is reached
    private val gen_vop = object : Runnable {
        override fun run() {
            progress++

            myHandler5.postDelayed(this, 1000)
            hpb.progress = progress
            // The next tick is already posted at this point, so removeCallbacks is what ends the
            // loop; if obsh_vremya is 0, equality is never reached and ticking continues until
            // stop_prog.
            if (progress == obsh_vremya) {
                progress = 0
                hpb.progress = 0
                myHandler5.removeCallbacks(this)
            }
        }
    }

    // Position current track
    internal var k = 0

    internal var t = 28

    internal var a: Animation? = null
    internal var b: Animation? = null
    internal var c: Animation? = null
    internal var s = ""
    internal var countDownTimer: CountDownTimer? = null

    // Create Runnable and Handler for media status
    private val myHandler = Handler()


    // The repost sits at the end of the try block, so any exception before it is swallowed and
    // ends the refresh loop.
    private val UpdateSongTime: Runnable = object : Runnable {
        override fun run() {
            try {
                startTime = mediaPlayer.currentPosition.toDouble()
                val mduration = mediaPlayer.duration
                // Splits milliseconds into hours, minutes and seconds; for 3725000 ms, dhour = 1,
                // dmin = 125000 / 60000 = 2, dsec = 5000 / 1000 = 5, shown as "02:05" because the
                // hour is left out of the text.
                val dhour = mduration / 3600000
                val dmin = (mduration - (dhour * 3600000)) / 60000
                val dsec = (mduration - (dhour * 3600000) - (dmin * 60000)) / 1000

                // Pads single digits with a leading zero so both fields always have two
                // characters.
                val dminStr = if (dmin < 10) "0$dmin" else "$dmin"
                val dsecStr = if (dsec < 10) "0$dsec" else "$dsec"
                val s_duration = "$dminStr:$dsecStr"

                val mposition = mediaPlayer.currentPosition
                val hour = mposition / 3600000
                val min = (mposition - (hour * 3600000)) / 60000
                val sec = (mposition - (hour * 3600000) - (min * 60000)) / 1000

                val minStr = if (min < 10) "0$min" else "$min"
                val secStr = if (sec < 10) "0$sec" else "$sec"
                val s_vremya = "$minStr:$secStr"

                // Shows elapsed and total time together, for example "01:07/04:30".
                findViewById<TextView>(R.id.text_vremya).text = "$s_vremya/$s_duration"

                // The icon follows the player's real state on every tick, which is why the
                // pause/play click handler never sets it.
                if (mediaPlayer.isPlaying) {
                    Pause_Play.setImageResource(R.drawable.button_pause_style)
                } else {
                    Pause_Play.setImageResource(R.drawable.button_play_style)
                }

                // The maximum is set again each tick because the player may have been replaced by
                // a track of a different length.
                seekbar.max = mediaPlayer.duration
                seekbar.progress = startTime.toInt()

                // The listener is set again every 100 ms on whatever mediaPlayer refers to at that
                // moment, so a newly created player gets it within one tick.
                mediaPlayer.setOnCompletionListener {
                    // With repeat on, the finished track plays again.
                    // After the last track the player goes back to index 0 and is recreated but
                    // not started. Every other track hands off to the next-track click handler,
                    // which advances k and starts playback.
                    if (repeat == 1) {
                        // Calling start() on a completed MediaPlayer plays the track again from
                        // its beginning.
                        mediaPlayer.start()
                    } else if (k == audio.audio.size - 1) {
                        k = 0
                        mediaPlayer.stop()
                        mediaPlayer.release()
                        Pause_Play.setImageResource(R.drawable.ic_play_circle)
                        myid = audio.audio[k]
                        mediaPlayer = MediaPlayer.create(this@MainActivity, myid)
                        lvMain.setSelection(0)
                    } else {
                        // Runs the next-track handler, so random mode also applies when a track
                        // ends on its own.
                        img_next_sura.callOnClick()
                    }
                }

                myHandler.postDelayed(this, 100)
            } catch (ignored: Exception) {
            }
        }
    }
    internal var pb: ProgressBar? = null


    // The fields below act as integer flags and counters; repeat and random_sura switch between 0
    // and 1 when their buttons are tapped.
    internal var k_radio = 0
    internal var random_sura = 0
    internal var repeat = 0
    internal var t_timer = 0
    internal var vremya = 0
    internal var obsh_vremya = 0
    internal var k_radio_knopka_baqafo = 0
    internal var on_off = 0
    // Set by the first back press and cleared 2000 ms later by a delayed post.
    internal var doubleBackToExitPressedOnce : Boolean = false
    private lateinit var mInterstitialAd: InterstitialAd

    // Creating the Menu
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_main_act_1, menu)
        return true
    }

    // Adding functionality into the Menu
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Three items open store pages through ACTION_VIEW, action_new_app is consumed with no
        // action, and any other item goes to the superclass.
        val id = item.itemId
        if (id == R.id.action_kismi1) {
            val url = "https://play.google.com/store/apps/details?id=talvetix.g.hojimirzo2020"
            startActivity(Intent(Intent.ACTION_VIEW,Uri.parse(url)))
            return true
        } else if (id == R.id.action_baho) {
            val url = "https://play.google.com/store/apps/details?id=talvetix.g.hoji_mirzo_k2_2021"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
        } else if (id == R.id.action_digar_barnomaho) {
            val url = "https://play.google.com/store/search?q=pub:ExampleDeveloper&c=apps"
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            return true
        } else if (id == R.id.action_new_app) {
            return true
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onBackPressed() {
        // With a loaded ad the press only shows it; the ad listener in onCreate stops playback and
        // finishes the activity when the ad is closed.
        if (mInterstitialAd.isLoaded) {
            mInterstitialAd.show()
        }

        else {
            // A second back press within 2000 ms exits through the exit dialog. The delayed reset
            // clears the flag after that window.
            if (doubleBackToExitPressedOnce) {
                mediaPlayer.stop()
                onBackPressedRek()
                return
            }

            doubleBackToExitPressedOnce = true
            Toast.makeText(baseContext,"Baroi baromadan bori digar pakhsh kuned.",Toast.LENGTH_SHORT).show()
            Handler().postDelayed({ doubleBackToExitPressedOnce = false }, 2000)
        }
    }




    // Replaced on every track change; after release() it must be reassigned before any further
    // call.
    private lateinit var mediaPlayer : MediaPlayer



    // Raw resource id of the current track, copied from audio.audio[k] before each
    // MediaPlayer.create.
    internal var myid = 1

    lateinit var mAdView : AdView


    @SuppressLint("WrongConstant")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The result of the topic subscription is only logged; failure changes nothing else.
        FirebaseMessaging.getInstance().subscribeToTopic("h_mirzo2021")
            .addOnCompleteListener { task ->
                val msg = if (!task.isSuccessful)
                    "Subscribe failed"
                else
                    "Subscribe succesfull"
                Log.d("fcm", msg)

            }

        // The adapter rows and audio.audio share indexes, so duration, description and imageId
        // must stay in the same order as audio.audio for k = position to play the row that was
        // tapped.
        val adapter = MyListAdapter(this, audio.duration, audio.description, audio.imageId)

        lvMain.adapter = adapter

        // When item is clicked in list
        lvMain.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                // update the audio to the position of item clicked
                k = position
                // stop any existing audio object
                mediaPlayer.stop()
                mediaPlayer.release()

                // Getting the selected object
                myid = audio.audio[k]
                mediaPlayer = MediaPlayer.create(this, myid)

                mediaPlayer.start()
                // The list selection is left as it is because the tapped row is already on screen.
                supportActionBar!!.subtitle = audio.description[k]
            }


        // These views start hidden; hpb is tinted red so it is ready when shown.
        timer.visibility = View.GONE
        timer_msg.visibility = View.GONE

        hpb.visibility = View.GONE
        val color = ContextCompat.getColor(applicationContext, R.color.colorRed)
        hpb.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        edit.visibility = View.GONE
        txt.visibility = View.GONE
        text_nomi_sura.visibility = View.GONE


        // Prepares the first track without starting it; playback begins on a pause/play tap or a
        // list tap.
        supportActionBar!!.subtitle = audio.description[k]
        myid = audio.audio[k]
        mediaPlayer = MediaPlayer.create(this, myid)
        val color1 = ContextCompat.getColor(applicationContext, R.color.colorRed)
        seekbar.progressDrawable.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP)
        seekbar.thumb.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP)

        imgRepeat.setOnClickListener {
            if (repeat == 0) {
                repeat = 1
                imgRepeat.setImageResource(R.drawable.button_repeat1_style)
            } else {
                repeat = 0
                imgRepeat.setImageResource(R.drawable.button_repeat_style)
            }
        }

        img_random_sura.setOnClickListener {
            if (random_sura == 0) {
                img_random_sura.setImageResource(R.drawable.button_random_sura1_nav_style)
                random_sura = 1
            } else {
                img_random_sura.setImageResource(R.drawable.button_random_sura_nav_style)
                random_sura = 0
            }
        }

        img_prew_sura.setOnClickListener {
            if (random_sura == 1) {
                // The random index is picked before k is decreased, so with 10 tracks a pick of 0
                // becomes -1 and then wraps to 9.
                k = (Math.random() * audio.audio.size).toInt()
            }
            mediaPlayer.stop()
            mediaPlayer.release()
            // Decreasing and wrapping keeps k within 0 until size - 1; from 0 it moves to the last
            // track.
            k--
            if (k < 0) {
                k = audio.audio.size - 1
            }
            myid = audio.audio[k]
            mediaPlayer = MediaPlayer.create(this, myid)
            mediaPlayer.start()
            lvMain.setSelection(k)
            supportActionBar!!.subtitle = audio.description[k]
        }

        // Only toggles playback; UpdateSongTime changes the button icon within 100 ms.
        Pause_Play.setOnClickListener {
           if(mediaPlayer.isPlaying){
           mediaPlayer.pause()
            }else{
               mediaPlayer.start()
            }
            supportActionBar!!.subtitle = audio.description[k]
        }

        img_next_sura.setOnClickListener {
            if (random_sura == 1) {
                // The random index is picked before k is increased, so with 10 tracks a pick of 9
                // becomes 10 and then wraps to 0.
                k = (Math.random() * audio.audio.size).toInt()
            }
            mediaPlayer.stop()
            mediaPlayer.release()
            k++
            if (k > audio.audio.size - 1) {
                k = 0
            }
            myid = audio.audio[k]
            mediaPlayer = MediaPlayer.create(this, myid)
            mediaPlayer.start()

            lvMain.setSelection(k)
            supportActionBar!!.subtitle = audio.description[k]
        }



        // Starts the refresh loop; its first run comes 100 ms after onCreate.
        myHandler.postDelayed(UpdateSongTime, 100)
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // UpdateSongTime also sets progress every tick, which fires this callback with
                // fromUser false, so only drags by the user seek the player.
                if (fromUser) {
                    mediaPlayer.seekTo(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })



        //admob
        MobileAds.initialize(this)

        mAdView = findViewById(R.id.adView)
        val adRequest = AdRequest.Builder().build()

        mAdView.loadAd(adRequest)

        // The interstitial is loaded once here and loaded again each time it is closed.
        mInterstitialAd = InterstitialAd(this).apply {
            adUnitId = "ca-app-pub-0000000000000000/0000000000"
            loadAd(AdRequest.Builder().build())
        }

        mInterstitialAd.adListener= object : AdListener() {
            // Closing the ad ends the activity, so an ad shown on a back press finishes the exit.
            override fun onAdClosed() {
                mInterstitialAd.loadAd(AdRequest.Builder().build())
                mediaPlayer.stop()
                finish()

            }
        }



    }

    override fun onDestroy() {
        // Removing the loop first keeps UpdateSongTime from calling into the player after it is
        // released.
        myHandler.removeCallbacks(UpdateSongTime)
        mediaPlayer.release()
        super.onDestroy()
    }

    // Takes a View so it can serve as a click handler; the argument is not read.
    fun dialog_shaikh(v: View) {
        val dialogBuilder = AlertDialog.Builder(this)
        val inflater = this.layoutInflater
        dialogBuilder.setView(inflater.inflate(R.layout.dialog_shaikh, null))
        val alertDialog = dialogBuilder.create()

        alertDialog.show()
    }

    // The first tick comes after one second; stop_prog clears the count and removes pending
    // gen_vop posts from myHandler5.
    fun start_prog() {
        myHandler5.postDelayed(gen_vop, 1000)
    }

    fun stop_prog() {
        progress = 0
        hpb.progress = 0
        myHandler5.removeCallbacks(gen_vop)
    }

    internal var dialog: Dialog? = null

    // Shows the exit dialog only when the stored "title" is not empty; both buttons clear "title",
    // so a stored message is shown once.
    fun onBackPressedRek() {
        val pref2 = getSharedPreferences("app", MODE_PRIVATE)
        if (pref2.getString("title", "")!!.isNotEmpty()) {
            val dialog = Dialog(this)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            if (dialog.window != null) {
                dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
            dialog.setContentView(R.layout.exit_dialog1)
            dialog.findViewById<TextView>(R.id.tvAppNameExitDialog).text = pref2.getString("title", "")
            dialog.findViewById<TextView>(R.id.tvAppDescExitDialog).text = pref2.getString("message", "")
            dialog.findViewById<TextView>(R.id.bottom_title).text= pref2.getString("bottom_title", "")
            dialog.findViewById<View>(R.id.btnOK).setOnClickListener {
                val pref = getSharedPreferences("app", MODE_PRIVATE)
                val editor = pref.edit()
                editor.putString("title", "")
                editor.apply()
                dialog.dismiss()
                val value = pref2.getString("app_url", "")
                val type = pref2.getString("type", "")
                // "url" opens app_url as a URI, "package" opens its market details page, and any
                // other type launches MainActivity again.
                val intent = if (type == "url") {
                    Intent(Intent.ACTION_VIEW).setData(Uri.parse(value))
                } else if (type == "package") {
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$value"))
                } else {
                    Intent(this, MainActivity::class.java)
                }
                startActivity(intent)
                mediaPlayer.stop()
                this.finish()
                // Calls the superclass back handling directly, which skips this class's ad and
                // double-press logic.
                super.onBackPressed()
            }
            dialog.findViewById<View>(R.id.btnCancel).setOnClickListener {
                val pref = getSharedPreferences("app", MODE_PRIVATE)
                val editor = pref.edit()
                editor.putString("title", "")
                editor.apply()
                dialog.dismiss()
                mediaPlayer.stop()
                this.finish()
                super.onBackPressed()
            }
            dialog.show()
        } else {
            // With no stored title the activity takes the default back action with no dialog.
            super.onBackPressed()
        }
        // Runs in both branches, so playback stops as soon as the dialog appears, before either
        // button is pressed.
        mediaPlayer.stop()
    }

}
