/*
 * Shares one Boolean refresh signal through LiveData for observers to watch.
 */
package com.selsatec.ikenTeacher.viewmodel

import androidx.lifecycle.MutableLiveData
import com.selsatec.ikenTeacher.base.BaseViewModel

class RefreshViewModel: BaseViewModel() {
    val mRefresh: MutableLiveData<Boolean> = MutableLiveData()
}
