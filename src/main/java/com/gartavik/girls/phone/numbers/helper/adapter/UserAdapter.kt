/*
 * Shows UserClass people as RecyclerView rows with a round image and the name. Tapping a row opens
 * UserActivity carrying name, image, number, age and city as string extras under those same keys.
 * The list is read directly by position, and the views are found again on each bind because Holder
 * stores none.
 */
package com.gartavik.girls.phone.numbers.helper.adapter

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.gartavik.girls.phone.numbers.R
import com.gartavik.girls.phone.numbers.helper.UserClass
import com.gartavik.girls.phone.numbers.page.UserActivity
import com.squareup.picasso.Picasso
import de.hdodenhof.circleimageview.CircleImageView

class UserAdapter(private val users: ArrayList<UserClass>) : RecyclerView.Adapter<UserAdapter.Holder>() {

    override fun onCreateViewHolder(viewGroup: ViewGroup, position: Int): Holder {
        val view: View = LayoutInflater.from(viewGroup.context).inflate(R.layout.layout, viewGroup, false)
        // This uses the same row layout as CountryAdapter; only this background tells the two
        // apart.
        view.setBackgroundResource(R.drawable.layout_shape)
        return Holder(view)
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val uc = users[position]
        // The listener is set on every bind, so a recycled row sends the fields of the user it now
        // shows.
        holder.itemView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                val intent = Intent(holder.itemView.context, UserActivity::class.java)
                intent.putExtra("name", uc.name)
                intent.putExtra("image", uc.image)
                intent.putExtra("number", uc.number)
                intent.putExtra("age", uc.age)
                intent.putExtra("city", uc.city)
                holder.itemView.context.startActivity(intent)
            }
        })
        // Turns off the shared instance's debug indicators again on every bind, overriding the
        // setting made at startup.
        Picasso.with(holder.itemView.context).setIndicatorsEnabled(false)
        // The image is cropped to fill a 100 by 100 pixel square, and whatever overflows it is cut
        // off.
        Picasso.with(holder.itemView.context).load(uc.image).centerCrop().resize(100, 100).into(holder.itemView.findViewById<CircleImageView>(R.id.mProfile))
        holder.itemView.findViewById<TextView>(R.id.mName).text = uc.name
    }


    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }
}
