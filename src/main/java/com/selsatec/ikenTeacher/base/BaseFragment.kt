/*
 * Base for fragments. Each subclass supplies a layout id and populateUI. onCreateView inflates
 * that layout, and onViewCreated then passes the inflated view to populateUI, so all views exist
 * when it runs. onAttach stores the host activity for the action-bar and back-stack helpers. On
 * LOLLIPOP and later the fragment slides in from the bottom.
 */
package com.selsatec.ikenTeacher.base

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.Fragment
import androidx.transition.TransitionInflater

import com.selsatec.ikenTeacher.R

abstract class BaseFragment : Fragment() {

    lateinit var mBaseContext: BaseActivity

    @LayoutRes
    protected abstract fun getContentLayoutResId(): Int

    protected abstract fun populateUI(rootView: View, savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition =
                TransitionInflater.from(requireContext()).inflateTransition(android.R.transition.slide_bottom)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws ClassCastException if the host is not a BaseActivity.
        mBaseContext = context as BaseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getContentLayoutResId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateUI(view, savedInstanceState)
    }

    /**
     * Home pops the host's back stack, yet the method still returns the superclass result, so the
     * event is not marked consumed here.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            mBaseContext.supportFragmentManager.popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing when the host has no support action bar.
     */
    protected fun setTitle(title: String) {
        val actionBar = mBaseContext.supportActionBar
        if (actionBar != null)
            actionBar.title = title
    }

    /**
     * view!! throws outside the time between onCreateView and onDestroyView.
     */
    fun setEmptyViewImageText(imageId : Int , text : String) {
        view!!.findViewById<AppCompatImageView>(R.id.ivEmpty)?.setImageResource(imageId)
        view!!.findViewById<AppCompatTextView>(R.id.tvEmpty)?.text = text
    }

}
