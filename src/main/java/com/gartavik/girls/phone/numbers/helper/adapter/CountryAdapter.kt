/*
 * Shows HelperClass countries as RecyclerView rows with a round image and the name. Tapping a row
 * opens CountryPageActivity with the country's name in the "name" extra. Rows read the given list
 * directly by position, and Holder keeps no view references, so each bind looks its views up
 * again.
 */
package com.gartavik.girls.phone.numbers.helper.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartavik.girls.phone.numbers.R
import com.gartavik.girls.phone.numbers.helper.HelperClass
import com.gartavik.girls.phone.numbers.page.CountryPageActivity
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class CountryAdapter(private val countries: ArrayList<HelperClass>) : RecyclerView.Adapter<CountryAdapter.Holder>() {

    /**
     * The second parameter is the view type; every type gets the same row layout with the country
     * background.
     */
    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): Holder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout, viewGroup, false)
        view.setBackgroundResource(R.drawable.country_layout_shape)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return countries.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val hc = countries[position]
        // The listener is set on every bind, so a recycled row opens the entry it now shows.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(holder.itemView.context, CountryPageActivity::class.java)
                intent.putExtra("name", hc.name)
                holder.itemView.context.startActivity(intent)
            }
        })
        // Turns off, on the shared Picasso instance, the indicators that MyHelper switched on;
        // this runs on every bind.
        Picasso.with(holder.itemView.context).setIndicatorsEnabled(false)
        // resize gives the 100 by 100 pixel target that centerCrop fills, cutting off whatever
        // overflows the square.
        Picasso.with(holder.itemView.context).load(hc.image).centerCrop().resize(100, 100).into(holder.itemView.findViewById<CircleImageView>(R.id.mProfile))
        holder.itemView.findViewById<TextView>(R.id.mName).text = hc.name
    }

    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
