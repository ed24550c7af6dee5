/*
 * Shows a list of Classe entries in a spinner-style AdapterView, one row per entry showing its
 * className. getView reuses a recycled row when one is passed in. Each row's text view is kept in
 * a Holder stored as the view's tag, so findViewById runs only when a row is first inflated.
 */
package com.selsatec.ikenTeacher.ui.feed.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import androidx.appcompat.widget.AppCompatTextView

import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.Classe

class ClassSpinnerAdapter(val context: Context, val item : ArrayList<Classe>) : BaseAdapter() {
    override fun getCount(): Int {
       return item.size
    }

    override fun getItem(position: Int): Any {
        return item[position]
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the id, so an id follows the slot and not the Classe when the
        // list changes.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var view = convertView
        val holder: Holder

        try {
            if (view == null) {
                val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                view = inflater.inflate(R.layout.lay_class_item, null)

                holder = Holder()
                holder.tvName = view.findViewById<AppCompatTextView>(R.id.tvItem)

                view.tag = holder
            } else {
                // This cast assumes every recycled view came from this method and so carries a
                // Holder tag.
                holder = view.tag as Holder
            }


            holder.tvName?.text = item[position].className

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view!!

    }

    class Holder {

        var tvName: AppCompatTextView? = null

    }

}
