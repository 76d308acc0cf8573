/*
 * Keeps the data for 27 entries in four parallel arrays: a play length, a numbered caption, an
 * icon resource and a raw audio resource. Entry i is described by duration[i], description[i],
 * imageId[i] and audio[i], so all four arrays must stay the same length and in the same order.
 * Adding, removing or reordering an entry means editing every array at the same index.
 */
package talvetix.g.hoji_mirzo_k2_2021

class ClassMatnho {
    /**
     * Lengths as "mm:ss" text, for example "10:54" for entry 0. They are kept as strings and not
     * parsed here.
     */
    val duration : Array<String> = arrayOf("10:54", "02:24", "01:50", "04:19", "07:00", "03:27", "06:44", "02:07", "01:42", "03:11",
            "02:05", "01:44", "02:43", "01:16", "04:53", "00:54", "14:07", "10:29", "07:13", "14:16", "07:21", "01:29",
            "00:50", "02:15", "02:01", "01:50", "02:16")
    /**
     * Each caption starts with its 1-based number followed by a colon, so "1:  ..." sits at index
     * 0. Changing the order means renumbering the text by hand.
     */
    val description : Array<String> = arrayOf("1:  Zan. Shavhar kardanro tark sokhtam.", "2:  Gazali behtarin-Marg.", "3:  G\u0430z\u0430l. Khoki dahr.",
            "4:  Oshikonro islom chi meguyad?", "5:  Ummathoi Muhammad.", "6:  G\u0430z\u0430l. Har sahar barkhez az khob.",
            "7:  Savol az padari gamdor.", "8:  Shukhi kardani zan.", "9:  Khudo. Khonai man dar dunyo.", "10:  Hijob.",
            "11:  G\u0430z\u0430li behtarin.", "12:  Abubakr.", "13:  She'ri Umari Khayyom.", "14:  Murda.",
            "15:  G\u0430z\u0430li behtarin. Namoz. ", "16:  Ummati. ", "17:  Savolu javob.", "18:  Nolai Muhammad. ", "19:  G\u0430z\u0430l.",
            "20:  Dar bobi taqdir.", "21:  Qiyomat. ", "22:  Zan bigir.", "23:  Muhabbat ba dunyo. ", "24:  G\u0430z\u0430l. Dunyo. ",
            "25:  Mu'min dar qabr. ", "26:  G\u0430z\u0430li behtarin. Makhand in jo.", "27:  G\u0430z\u0430l. Javoni.")
    /**
     * Every entry uses the same drawable. The array still needs one element per entry so index i
     * stays valid for all 27 positions.
     */
    val imageId : Array<Int> = arrayOf(R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji,
            R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji,
            R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji,
            R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji,
            R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji,
            R.drawable.icon_hoji, R.drawable.icon_hoji, R.drawable.icon_hoji)

    /**
     * Unlike the read-only references above, this one is a var, so the whole array can be
     * replaced. The resources are listed in entry order, so element 0 goes with caption "1:".
     */
    internal var audio = intArrayOf(
        R.raw.hm1_zan,
        R.raw.hm2_marg,
        R.raw.hm3_gazal_hok,
        R.raw.hm4_oshiki,
        R.raw.hm5_ummatoni_muhammad,
        R.raw.hm6_har_sahar_barhez,
        R.raw.hm7_mevai_dil_padar,
        R.raw.hm8_shuhi_kardani_zan,
        R.raw.hm9_honai_man_dar_dunyo,
        R.raw.hm10_hijob,
        R.raw.hm11_gazal,
        R.raw.hm12_abubakr,
        R.raw.hm13_sher,
        R.raw.hm14_murda,
        R.raw.hm15_namoz,
        R.raw.hm16_ummati,
        R.raw.hm17_savolu_javob,
        R.raw.hm18_nolai_muhammad,
        R.raw.hm19_gazal,
        R.raw.hm20_takdir,
        R.raw.hm21_kiyomat,
        R.raw.hm22_zan_bigir,
        R.raw.hm23_muhabbat_ba_dunyo,
        R.raw.hm24_dunyo,
        R.raw.hm28_mumin_dar_kabr,
        R.raw.hm26_mahand_injo,
        R.raw.hm27_javoni
    )
}
