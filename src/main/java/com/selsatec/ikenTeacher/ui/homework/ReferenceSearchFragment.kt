/*
 * Lets the user search reference resources for one subject from a toolbar SearchView, pick results
 * into a selection, and hand that selection back through an activity-scoped view model. Typed text
 * is debounced, and queries long enough start referenceSearches on a fragment-scoped model. Its
 * observer tags each result with a uniqueKey and passes the results to the adapter. The selection
 * lives in htSaveData, keyed by uniqueKey. It is seeded from the shared model's selected list,
 * changed by item clicks, and pushed to the adapter with refreshData after each change. The done
 * action writes the selection back and pops the back stack, while collapsing the search view pops
 * without writing.
 */
package com.selsatec.ikenTeacher.ui.homework

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding3.appcompat.queryTextChanges
import com.selsatec.ikenTeacher.R
import com.selsatec.ikenTeacher.base.BaseFragment
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.extensions.makeException
import com.selsatec.ikenTeacher.model.ReferenceResource
import com.selsatec.ikenTeacher.ui.homework.adapter.ReferencesFileSearchAdapter
import com.selsatec.ikenTeacher.viewmodel.ReferenceSearchViewModel

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar
import io.reactivex.disposables.Disposable

import java.util.Hashtable
import java.util.concurrent.TimeUnit

class ReferenceSearchFragment : BaseFragment() {
    /**
     * Current selection, keyed by uniqueKey so that a resource returned again by a later search
     * maps to the same entry.
     */
    private var htSaveData = Hashtable<String, ReferenceResource>()
    private var adSearch: ReferencesFileSearchAdapter? = null
    private lateinit var referenceSearchViewModel: ReferenceSearchViewModel
    private lateinit var searchViewModel: ReferenceSearchViewModel
    private var searchView: SearchView? = null
    private var searchDisposable: Disposable? = null
    private var classId: Int = 0
    private var cmsClassId: Int = 0
    private var subjectId: Int = 0
    private var subjectName: String? = null

    override fun getContentLayoutResId(): Int {
        return R.layout.fragment_reference_search
    }

    override fun populateUI(rootView: View, savedInstanceState: Bundle?) {
        setHasOptionsMenu(true)
        mBaseContext.setLightStatusBar()
        mBaseContext.setSupportActionBar(requireView().findViewById<Toolbar>(R.id.toolbar))
        // The activity-scoped model carries the selection between this screen and the one that
        // opened it. The fragment-scoped searchViewModel below only runs searches, so its results
        // are dropped when this fragment goes away.
        referenceSearchViewModel =
            ViewModelProvider(mBaseContext)[ReferenceSearchViewModel::class.java]
        searchViewModel = ViewModelProvider(this)[ReferenceSearchViewModel::class.java]
        // Missing keys fall back to 0 and a null subjectName, and with a null subjectName the
        // subscribe block never starts a search.
        if (this.arguments != null) {
            classId = this.requireArguments().getInt("class_id", 0)
            cmsClassId = this.requireArguments().getInt("class_cms_id", 0)
            subjectId = this.requireArguments().getInt("subject_id", 0)
            subjectName = this.requireArguments().getString("subject_name")
        }
        searchViewModel.mReferenceSearchData.observe(this) {
            when (it) {
                is Result.Success -> {
                    requireView().findViewById<SmoothProgressBar>(R.id.pbSearch).visibility = View.GONE
                    requireView().findViewById<SmoothProgressBar>(R.id.pbSearch).progressiveStop()
                    if (it.data.resources != null) {
                        // The key is the two ids joined as text, so chapterId 12 with resourceId 3
                        // gives "123".
                        it.data.resources!!.forEach { resource ->
                            resource.uniqueKey =
                                resource.chapterId.toString() + resource.resourceId.toString()
                        }
                        // The adapter is cleared only when the query becomes empty, in the
                        // debounce handler in onCreateOptionsMenu.
                        adSearch?.addData(it.data.resources!!)
                    }
                    // The no-data text shows only while a query is typed and the adapter holds no
                    // items, and an empty query always hides it.
                    val hasQuery = searchView?.query?.isNotEmpty()!!
                    if (hasQuery) {
                        adSearch?.let {
                            if (it.itemCount == 0) {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNoData)
                                    ?.also {
                                        it.visibility = View.VISIBLE
                                    }
                            } else {
                                requireView().findViewById<AppCompatTextView>(R.id.tvNoData)
                                    ?.also {
                                        it.visibility = View.GONE
                                    }
                            }
                        }
                    } else
                        requireView().findViewById<AppCompatTextView>(R.id.tvNoData)?.also {
                            it.visibility = View.GONE
                        }
                }
                is Result.Error -> {
                    // Errors go to makeException with the main layout as the view to report on,
                    // and any other Result case is ignored.
                    mBaseContext.makeException(
                        it.code,
                        it.message,
                        requireView().findViewById<ConstraintLayout>(R.id.mainView)
                    )
                }
                else -> {}
            }
        }
        // Entries from the shared model are added over the current ones without removing any, so
        // the selection is a merge of both.
        referenceSearchViewModel.mSelectedReferenceSearchData.observe(
            this
        ) {
            if (it != null) {
                it.forEach { data ->
                    htSaveData[data.uniqueKey] = data
                }
                adSearch?.refreshData(htSaveData)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rvSearch).apply {
            layoutManager = LinearLayoutManager(mBaseContext)
        }

        adSearch = ReferencesFileSearchAdapter(mBaseContext, true)
        requireView().findViewById<RecyclerView>(R.id.rvSearch).adapter = adSearch
        // Clicking a selected item deselects it, otherwise it gets selected
        adSearch?.onItemClick = { data, selectedKey ->
            if (htSaveData[selectedKey] != null) {
                htSaveData.remove(selectedKey)
            } else {
                htSaveData[data.uniqueKey] = data
            }
            adSearch?.refreshData(htSaveData)
        }

    }


    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        menuInflater.inflate(R.menu.menu_search, menu)
        val searchItem = menu.findItem(R.id.action_search)
        if (searchItem != null) {
            searchView = searchItem.actionView as SearchView
            val searchManager =
                mBaseContext.getSystemService(Context.SEARCH_SERVICE) as SearchManager
            searchView?.setSearchableInfo(searchManager.getSearchableInfo(mBaseContext.componentName))
        }
        // Expanding the item and clearing iconified opens the field at once, so the user can type
        // without tapping the search icon.
        searchItem?.expandActionView()
        searchView?.setIconifiedByDefault(true)
        searchView?.isFocusable = true
        searchView?.isIconified = false
        searchView?.apply {
            // The debounce waits until typing pauses for 300 ms. RxJava's debounce then emits on a
            // background scheduler, which is why the view work below is posted with runOnUiThread.
            // A rebuilt menu replaces the subscription, and onDestroyView ends it.
            searchDisposable?.dispose()
            searchDisposable = queryTextChanges().debounce(300, TimeUnit.MILLISECONDS)
                .map {
                    mBaseContext.runOnUiThread {
                        if (it.isEmpty()) {
                            view?.findViewById<AppCompatTextView>(R.id.tvNoData)
                                ?.also {
                                    it.visibility = View.GONE
                                }
                            // Clearing here happens only for a truly empty query, so a query of
                            // spaces keeps the old results.
                            adSearch?.clear()
                        }
                    }
                    // Only text longer than two characters after trimming goes on, so "ab " trims
                    // to length 2 and is dropped while "abc" passes.
                    return@map it.trim().length > 2
                }
                .subscribe {
                    if (it && subjectName != null) {
                        // The request reads the view's current query, untrimmed, rather than the
                        // debounced value, and sends it with subjectName, subjectId and
                        // cmsClassId.
                        searchViewModel.referenceSearches(
                            subjectName!!,
                            subjectId,
                            searchView?.query.toString(),
                            cmsClassId
                        )
                        // The bar shown here is hidden again by the Success branch of the results
                        // observer.
                        mBaseContext.runOnUiThread {
                            requireView().findViewById<SmoothProgressBar>(R.id.pbSearch)
                                .apply {
                                    visibility = View.VISIBLE
                                    progressiveStart()
                                }
                        }
                    }
                }
        }
        searchItem?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem): Boolean {
                return true
            }

            // Collapsing leaves the screen without writing the selection to the shared model, so
            // it acts as a cancel, unlike action_done.
            override fun onMenuItemActionCollapse(item: MenuItem): Boolean {
                mBaseContext.supportFragmentManager.popBackStack()
                return true
            }
        })
        return super.onCreateOptionsMenu(menu, menuInflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_done) {
            // The list follows the Hashtable's key order, not the order in which items were
            // clicked.
            val list: ArrayList<ReferenceResource> = ArrayList()
            htSaveData.keys.forEach {
                val data = htSaveData[it]
                if (data != null) {
                    list.add(data)
                }
            }
            // Setting value must happen on the main thread and notifies the shared model's
            // observers, including this fragment's own seeding observer.
            referenceSearchViewModel.mSelectedReferenceSearchData.value = list
            mBaseContext.supportFragmentManager.popBackStack()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        // The query handlers look up views and call requireView, so the subscription must end with
        // the view.
        searchDisposable?.dispose()
        super.onDestroyView()
    }
}
