/*
 * Shows learning modules in a two-column grid and opens LearnResourceActivity for the tapped
 * module, which is passed under the "dataItem" extra. populateUI sets up the adapter, asks
 * LearnViewModel for overview data and shows a loading indicator. It then observes
 * mLearnOverviewData, which hides the indicator on any result and either fills the grid or reports
 * the error.
 */
package com.selsatec.ikenTeacher.ui.learn

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseFragment
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.ui.learn.adapter.LearnAdapter
import com.selsatec.ikenTeacher.viewmodel.LearnViewModel
import kotlinx.android.synthetic.main.fragment_learn.*

class LearnFragment : BaseFragment() {
    private lateinit var learnAdapter: LearnAdapter
    private lateinit var learnViewModel: LearnViewModel

    override fun populateUI(rootView: View, savedInstanceState: Bundle?) {

        mBaseContext.pushScreenViewEvent("Learn/Home")

        setEmptyViewImageText(R.drawable.ic_empty_learn, getString(R.string.no_data_available))

        // The ViewModel is taken from mBaseContext rather than from this fragment, so that owner
        // holds its data.
        learnViewModel = ViewModelProvider(mBaseContext).get(LearnViewModel::class.java)
        val mLayoutManager = GridLayoutManager(context, 2, RecyclerView.VERTICAL, false)
        rvLearn.layoutManager = mLayoutManager
        learnAdapter = LearnAdapter(activity)
        rvLearn.adapter = learnAdapter
        // Only the module is forwarded, and the key "dataItem" must match the one
        // LearnResourceActivity reads.
        learnAdapter.onItemClick = { _, module ->
            startActivity(
                Intent(mBaseContext, LearnResourceActivity::class.java).putExtra(
                    "dataItem",
                    module
                )
            )
        }

        // Request data for Overview
        learnViewModel.learnOverviewData()
        // Loading is shown before the observer is attached, and the result still arrives because
        // LiveData hands its latest value to a new active observer.
        mBaseContext.showLoading()
        // These observe here talks to UI to update on changes
        learnViewModel.mLearnOverviewData.observe(this,
            Observer { result ->
                mBaseContext.hideLoading()
                // A success with null modules adds nothing. Any result other than Success or Error
                // is ignored, though the loading indicator has already been hidden.
                when (result) {
                    is Result.Success -> result.data.modules?.let { learnAdapter.addData(it) }
                    is Result.Error -> mBaseContext.makeException(
                        result.code,
                        result.message,
                        mainView
                    )
                    else -> {}
                }
            })
    }

    override fun getContentLayoutResId() = R.layout.fragment_learn
}
