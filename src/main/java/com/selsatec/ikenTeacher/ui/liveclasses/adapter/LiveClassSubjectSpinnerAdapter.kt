/*
 * Supplies Subject items to a spinner, putting each subjectName into a row built from
 * lay_live_class_item, the same layout the class spinner uses. A row is inflated only when getView
 * receives no recycled view, and its tvItem text view is kept in a Holder set as the view's tag.
 * Reused views get that Holder back from the tag, so only the text is rewritten.
 */
package com.selsatec.ikenTeacher.ui.liveclasses.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.widget.AppCompatTextView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.model.Subject

class LiveClassSubjectSpinnerAdapter(val context: Context,
                                     val item: ArrayList<Subject>) : BaseAdapter() {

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
        // Returns the position itself as the id, tying it to the slot rather than to the subject.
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
         holder.tvName?.text=item[position].subjectName
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return convertView!!
    }

}
