/*
 * Shows one image per list entry. Each string is handed to Glide as the image source and drawn
 * into a recycled or newly inflated ImageView, with a placeholder until loading finishes.
 */
package com.sytanor.radio.hotmixradio.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.sytanor.radio.hotmixradio.R

class StationAdapter(private val context: Context,
                      private val stations: List<String>) : BaseAdapter() {

    private val inflater = LayoutInflater.from(context)

    override fun getCount(): Int {
        return stations.size
    }

    override fun getItem(position: Int): Any {
        return stations[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled row is reused as it is. The cast below relies on the root of
        // imageview_station being an ImageView, and calling into on a reused view lets Glide
        // replace that view's earlier request.
        val view = convertView ?: inflater.inflate(R.layout.imageview_station, parent, false)
        val imageView = view as ImageView

        Glide.with(context)
                .load(stations[position])
                .transition(DrawableTransitionOptions.withCrossFade())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.station_empty)
                .into(imageView)

        return view
    }
}
