/*
 * Builds list rows from three parallel arrays, showing title, icon and description for each
 * position in the exem_main_act layout. The row count comes from the title array passed to
 * ArrayAdapter, so description and imgid must be at least that long.
 */
package talvetix.g.hoji_mirzo_k2_2021

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

class MyListAdapter(private val context: Activity, private val title: Array<String>, private val description: Array<String>, private val imgid: Array<Int>):
    ArrayAdapter<String>(context, R.layout.exem_main_act, title) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val inflater = context.layoutInflater
        // A new row is inflated on every call and convertView is never reused. With a null root,
        // the true attach flag has no effect.
        val rowView = inflater.inflate(R.layout.exem_main_act, null, true)

        val titleText = rowView.findViewById(R.id.title) as TextView
        val imageView = rowView.findViewById(R.id.icon) as ImageView
        val descriptionText = rowView.findViewById(R.id.description) as TextView

        titleText.text = title[position]
        imageView.setImageResource(imgid[position])
        descriptionText.text = description[position]
        return rowView
    }
}
