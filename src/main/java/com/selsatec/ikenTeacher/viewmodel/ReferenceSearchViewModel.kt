/*
 * Runs a reference search against the remote API and exposes the outcome to the UI through
 * LiveData. referenceSearches launches in viewModelScope, so the request is cancelled when the
 * ViewModel is cleared. It then stores either the handled response or an error Result in
 * mReferenceSearchData.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.selsatec.ikenTeacher.base.BaseViewModel
import com.selsatec.ikenTeacher.base.Result
import com.selsatec.ikenTeacher.data.remote.ApiResponseHandle
import com.selsatec.ikenTeacher.model.ReferenceResource
import com.selsatec.ikenTeacher.model.ReferenceSearchModel
import kotlinx.coroutines.launch

class ReferenceSearchViewModel: BaseViewModel() {

    var mReferenceSearchData: MutableLiveData<Result<ReferenceSearchModel>> = MutableLiveData()
    /**
     * Holds a plain list with no Result wrapper, so it carries no loading or error state; no
     * method in this class writes it.
     */
    var mSelectedReferenceSearchData: MutableLiveData<List<ReferenceResource>> = MutableLiveData()

    /**
     * All four filters are forwarded unchanged; an empty search string is not rejected here.
     */
    fun referenceSearches(subjectName:String,subjectId:Int,search:String,cmsClassId:Int) {
        viewModelScope.launch {
            try {
                val response = getRemote().referenceSearches(
                    subjectName = subjectName,
                    subjectId = subjectId,
                    search = search,
                    cmsClassId = cmsClassId
                )
                mReferenceSearchData.value = ApiResponseHandle().responseHttp(response)
            } catch (e: Exception) {
                mReferenceSearchData.value = ApiResponseHandle().internetServerError(e)
            }
        }
    }

}
