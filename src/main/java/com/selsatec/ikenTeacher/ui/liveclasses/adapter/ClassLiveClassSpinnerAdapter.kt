/*
 * Feeds a list of Classe items to a spinner or similar list view, showing each className in a
 * lay_live_class_item row. getView inflates a row only when no recycled view is passed in. It then
 * caches the row's tvItem text view in a Holder stored as the view's tag. On later calls it reads
 * that tag back instead of searching the layout again.
 */
package com.selsatec.ikenTeacher.ui.liveclasses.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatTextView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.Classe

class ClassLiveClassSpinnerAdapter(val context: Context,
                                   val item: ArrayList<Classe>) : BaseAdapter() {

    class Holder {

        var tvName: AppCompatTextView? = null
    }


    override fun getCount(): Int {
        return item.size
    }

    override fun getItem(position: Int): Any {
        return item[position]
    }

    override fun getItemId(position: Int): Long {
        // The id is the position itself, so it follows the slot rather than the Classe in it.
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        var convertView = convertView
        try {

            val holder: Holder
            if (convertView == null) {


                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).apply {
                    convertView= inflate(R.layout.lay_live_class_item, null)
                    holder = Holder()
                    convertView!!.apply {
                        holder.tvName = findViewById<AppCompatTextView>(R.id.tvItem)

                        tag = holder
                    }
                }


            } else {
                holder = convertView!!.tag as Holder
            }
         holder.tvName?.text=item[position].className
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return convertView!!
    }

}
